/*
 * Turns a MultipleCommandsRequest into the list of framed messages sent to the terminal. pack runs
 * each sub-request through its own pack method via packRequest and hands the result to the packer
 * for its type. It then trims and Base64-encodes every item, lets buildCommands cut the encoded
 * stream into segments with splitSegments, and appends an LRC character to each segment.
 * segmentLength is static state that buildCommands sets from the current communication type before
 * splitSegments reads it. A negative code from a sub-packer or from buildCommands is returned at
 * once, and the caller's list then receives nothing.
 */
package com.pax.poslink;

import com.pax.poslink.base.BaseRequest;
import com.pax.poslink.log.LogUtil;
import com.pax.poslink.ssl.Base64;
import com.pax.poslink.util.LogStaticWrapper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

class MultipleCommandsPacker {

    /**
     * Segment length used to split the messages, set by the communication type
     */
    private static int segmentLength = 3000;

    /**
     * Pack multiple commands into command messages
     *
     * @param request  The commands of request
     * @param requests Receives the packed command messages
     * @return error code
     */
    public static int pack(MultipleCommandsRequest request, ArrayList<String> requests, LogStaticWrapper.ILog logger) {
        // Sub-requests are handled in list order, so the encoded messages keep that order; the
        // unpacker pairs responses with requests by the same position.
        List<BaseRequest> requestlist = request.requests;
        // encodedRequests feeds segmentation, while requestsBeforeEncode holds the same items in
        // plain form only for the verbose log below.
        ArrayList<String> encodedRequests = new ArrayList<>();
        ArrayList<String> requestsBeforeEncode = new ArrayList<>();

        for (BaseRequest baseRequest : requestlist) {
            // Can be null when reflection fails; null matches none of the instanceof branches, so
            // that sub-request produces no message.
            BaseRequest packedRequest = packRequest(baseRequest);

            // Each branch follows one pattern: pack into a temporary list, stop on a negative
            // code, then strip and encode every item.
            if (packedRequest instanceof PaymentRequest) {
                PaymentRequest paymentRequest = (PaymentRequest) packedRequest;
                {
                    ArrayList<String> tempInput = new ArrayList<>();
                    int ret = PaymentMessagePacker.packPayment(paymentRequest, tempInput);
                    // The first negative code aborts the whole pack; items already encoded are
                    // discarded because requests is only filled at the very end.
                    if (ret < 0) {
                        ReportLogger.logConcatenated("Pack paymentrequest error =", ret, logger);
                        return ret;
                    }

                    for (String tempItem : tempInput) {
                        // Drops the last character of each packed item; for PayloadPacker output
                        // that character is the LRC appended there, and a fresh LRC is computed
                        // over each combined segment later.
                        String item = tempItem.substring(0, tempItem.length() - 1);
                        requestsBeforeEncode.add(item);
                        // getBytes uses the platform default charset; flag 2 is passed to the
                        // Base64 encoder in every branch alike.
                        String encodedItem = Base64.encodeToString(item.getBytes(), 2);
                        encodedRequests.add(encodedItem);
                    }
                }
            } else if (packedRequest instanceof ManageRequest) {
                ManageRequest manageRequest = (ManageRequest) packedRequest;

                if (POSLinkCommon.isUpdateResourceCmd(manageRequest.TransType)) {
                    //Resource update commands are not packed here.
                    continue;
                }

                {
                    ArrayList<String> tempInput = new ArrayList<>();
                    int ret = ManageRequestPacker.pack(manageRequest, tempInput);
                    if (ret < 0) {
                        ReportLogger.logConcatenated("Pack ManageRequest error =", ret, logger);
                        return ret;
                    }

                    for (String tempItem : tempInput) {
                        String item = tempItem.substring(0, tempItem.length() - 1);
                        requestsBeforeEncode.add(item);
                        String encodedItem = Base64.encodeToString(item.getBytes(), 2);
                        encodedRequests.add(encodedItem);
                    }
                }
            } else if (packedRequest instanceof BatchRequest) {
                BatchRequest batchRequest = (BatchRequest) packedRequest;
                {
                    ArrayList<String> tempInput = new ArrayList<>();
                    int ret = BatchPacker.packBatch(batchRequest, tempInput);
                    if (ret < 0) {
                        ReportLogger.logConcatenated("Pack BatchRequest error =", ret, logger);
                        return ret;
                    }

                    for (String tempItem : tempInput) {
                        String item = tempItem.substring(0, tempItem.length() - 1);
                        requestsBeforeEncode.add(item);
                        String encodedItem = Base64.encodeToString(item.getBytes(), 2);
                        encodedRequests.add(encodedItem);
                    }
                }
            } else if (packedRequest instanceof ReportRequest) {
                ReportRequest reportRequest = (ReportRequest) packedRequest;
                {
                    ArrayList<String> tempInput = new ArrayList<>();
                    int ret = ReportPacker.packReport(reportRequest, tempInput);
                    if (ret < 0) {
                        ReportLogger.logConcatenated("Pack ReportRequest error =", ret, logger);
                        return ret;
                    }

                    for (String tempItem : tempInput) {
                        String item = tempItem.substring(0, tempItem.length() - 1);
                        requestsBeforeEncode.add(item);
                        String encodedItem = Base64.encodeToString(item.getBytes(), 2);
                        encodedRequests.add(encodedItem);
                    }
                }
            } else if (packedRequest instanceof CustomFormRequest) {
                CustomFormRequest customFormRequest = (CustomFormRequest) packedRequest;
                {
                    ArrayList<String> tempInput = new ArrayList<>();
                    int ret = CustomFormPacker.packCustomForm(customFormRequest, tempInput);
                    if (ret < 0) {
                        ReportLogger.logConcatenated("Pack CustomFormRequest error =", ret, logger);
                        return ret;
                    }

                    for (String tempItem : tempInput) {
                        String item = tempItem.substring(0, tempItem.length() - 1);
                        requestsBeforeEncode.add(item);
                        String encodedItem = Base64.encodeToString(item.getBytes(), 2);
                        encodedRequests.add(encodedItem);
                    }
                }
            } else if (packedRequest instanceof PayloadRequest) {
                PayloadRequest payloadRequest = (PayloadRequest) packedRequest;
                {
                    ArrayList<String> tempInput = new ArrayList<>();
                    int ret = PayloadPacker.pack(payloadRequest, tempInput);
                    if (ret < 0) {
                        ReportLogger.logConcatenated("Pack PayloadRequest error =", ret, logger);
                        return ret;
                    }

                    for (String tempItem : tempInput) {
                        String item = tempItem.substring(0, tempItem.length() - 1);
                        requestsBeforeEncode.add(item);
                        String encodedItem = Base64.encodeToString(item.getBytes(), 2);
                        encodedRequests.add(encodedItem);
                    }
                }
            }
        }

        ArrayList<String> commandMessages = new ArrayList<>();

        if (!requestsBeforeEncode.isEmpty()) {
            for (int i = 0; i < requestsBeforeEncode.size(); i++) {
                String message = requestsBeforeEncode.get(i);

                // Items are numbered from 1, shown as hex and passed through LogUtil.sendMsgFilter
                // before logging.
                logger.v(new StringBuffer().append(String.format("Decoded message (%s) =", i + 1)).append(LogUtil.sendMsgFilter(Log.convert2Hex(message))).toString());
            }
        }

        // buildCommands fills commandMessages with one string per segment; its negative codes pass
        // through unchanged.
        int ret = buildCommands(commandMessages, request, encodedRequests, logger);
        if (ret < 0) {
            return ret;
        }

        for (int i = 0; i < commandMessages.size(); i++) {
            String c = commandMessages.get(i);
            c = c + "";
            // The LRC is computed after the literal is appended, so the check character covers the
            // whole segment text before it.
            char lrc = POSLinkCommon.lrc(c);
            c = c + String.valueOf(lrc);
            // Only here does the caller's list grow, one entry per segment, after every earlier
            // step has succeeded.
            requests.add("" + c);
        }

        return 0;
    }

    /**
     * Prefixes each segment with a continuation flag: "1" while more segments follow, "0" for the last one.
     */
    private static int buildCommands(ArrayList<String> requestMessages, MultipleCommandsRequest request, ArrayList<String> originalRequestMessages, LogStaticWrapper.ILog logger) {
        List<String> segmentedMessages = new ArrayList<>();

        // HTTP and HTTPS use 2250-character segments and every other communication type 3000; the
        // value goes into the static field, so it must be set before splitSegments runs and is
        // shared by all callers.
        if (AbstractPosLink.getCurrentCom().compareTo("HTTP") == 0) {
            segmentLength = 2250;
        } else if (AbstractPosLink.getCurrentCom().compareTo("BLUETOOTH") == 0) {
            segmentLength = 3000;
        } else if (AbstractPosLink.getCurrentCom().compareTo("SSL") == 0) {
            segmentLength = 3000;
        } else if (AbstractPosLink.getCurrentCom().compareTo("HTTPS") == 0) {
            segmentLength = 2250;
        } else if (AbstractPosLink.getCurrentCom().compareTo("TCP") == 0) {
            segmentLength = 3000;
        } else {
            segmentLength = 3000;
        }

        // Returns -998 for a null request; segmentLength has already been updated by this point.
        if (request == null) {
            logger.e("packManage,request is null");
            return -998;
        }

        segmentedMessages = splitSegments(originalRequestMessages);

        if (segmentedMessages.size() == 0) {
            logger.e("read Data error");
            return -996;
        }
        // Flags are added only when there are several segments; a single segment is sent without
        // one.
        if (segmentedMessages.size() == 1) {
            requestMessages.add("" + segmentedMessages.get(0));
        }
        else {
            // Example: three segments s0, s1, s2 become "1"+s0, "1"+s1 and "0"+s2, so the receiver
            // keeps reading until a "0" segment.
            for (int i = 0; i < segmentedMessages.size(); i++) {
                requestMessages.add(
                        (i == segmentedMessages.size() - 1 ? "0" : "1") +
                                "" +
                                (i == 0 ? "" : "") +
                                segmentedMessages.get(i)
                );
            }
        }
        return 0;
    }

    /**
     * Joins the encoded messages and splits the result into segments based on segmentLength.
     */
    private static ArrayList<String> splitSegments(ArrayList<String> requestMessageData) {
        // ret collects finished segments and subMessage is the one still being filled; a segment
        // can span several encoded messages, and a boundary can fall inside one message.
        ArrayList<String> ret = new ArrayList<>();
        StringBuilder subMessage = new StringBuilder();
        for (String seg : requestMessageData) {
            String nowMessage = subMessage.toString() + seg;
            // The whole message still fits in the current segment, so it is appended and the next
            // one is taken.
            if (nowMessage.length() <= segmentLength) {
                subMessage.append("");
                subMessage.append(seg);
                continue;
            }
            int canAddLen = segmentLength - subMessage.length();
            if (canAddLen >= seg.length()) {
                ret.add(subMessage.toString());
                subMessage.setLength(0);
                subMessage.append("");
                subMessage.append(seg);
                continue;
            }

            // Otherwise the current segment is filled with canAddLen more characters and closed.
            // Example with segmentLength 3000, an empty buffer and a 7000-character message:
            // canAddLen is 3000, left (3000 characters) closes a segment, the loop cuts one more
            // 3000-character piece, and the last 1000 characters stay in subMessage.
            String left = seg.substring(0, canAddLen);
            String right = seg.substring(canAddLen);

            subMessage.append("");
            subMessage.append(left);
            ret.add(subMessage.toString());

            subMessage.setLength(0);
            // Remainders longer than segmentLength are cut into full-length segments; the last
            // piece, at most segmentLength long, starts the next segment.
            while (right.length() > segmentLength) {
                ret.add(right.substring(0, segmentLength));
                right = right.substring(segmentLength);
            }
            subMessage.append(right);
        }
        // The open buffer is always added, so the result has at least one element even for an
        // empty input list.
        ret.add(subMessage.toString());
        return ret;
    }

    /**
     * Calls the no-argument pack method declared on the request's own runtime class;
     * getDeclaredMethod does not find inherited methods, and setAccessible allows a private one.
     * Each of the three reflection failures prints a stack trace and yields null.
     */
    private static BaseRequest packRequest(BaseRequest request) {
        try {
            Method m = request.getClass().getDeclaredMethod("pack");
            m.setAccessible(true);
            return (BaseRequest) m.invoke(request);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return null;
    }
}
