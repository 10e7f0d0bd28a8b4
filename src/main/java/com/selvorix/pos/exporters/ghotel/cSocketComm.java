/*
 * Talks to a hotel server over a plain TCP socket using a line protocol: each request is text
 * ending in CRLF, and each reply is read until a CRLF arrives. GetHabitacion, GetVersion and
 * SetTicket each start with connect. For GetHabitacion and SetTicket, the greeting's last ten
 * characters are a challenge that buildCode answers through sendConnecta, and only an "OK" reply
 * lets the room query (sendHabitacio) or ticket line (sendRaw) go out. Each step reports through a
 * callback that it invokes before returning, so a whole chain runs nested on the caller's thread
 * and can block up to 15 seconds per wait. The socket, connected flag and retries counter are
 * instance state shared by all these methods.
 */
package com.selvorix.pos.exporters.ghotel;

import com.selvorix.base.common.psCommon;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Calendar;

public class cSocketComm {
    /**
     * Plain data for one ticket sent by SetTicket; each value goes verbatim into the TIQUETD line,
     * except that dots in TOTAL and the tax values become commas.
     */
    public static class cTicket {
        /**
         * One tax row, sent in the order rate, base, amount.
         */
        public static class cImpost {
            public String IVA;
            public String BASE;
            public String CUOTA;

            public cImpost(String IVA,String BASE,String CUOTA) {
                this.IVA=IVA;
                this.BASE=BASE;
                this.CUOTA=CUOTA;
            }
        }
        public String TERMINAL;
        public String FACTURA;
        public String TAULA;
        public String MENJADOR;
        public String CAMBRER;
        public String HORA;
        public String DATA;
        public String TOTAL;
        public String HABITACIO;
        /**
         * Starts empty; SetTicket sends at most the first five entries and also accepts null here.
         */
        public ArrayList<cImpost> IMPOSTOS;

        public cTicket() {
            IMPOSTOS = new ArrayList<cImpost>();
        }
    }

    /**
     * Outcome given to iSocketCommCallback; every failure, including a refused handshake, a
     * missing reply or a timeout, is reported as GHOTELNotFound.
     */
    public enum ConnectionResult {
        Success,
        GHOTELNotFound
    }

    /**
     * Per-step result: ok plus the reply text, an error message or null.
     */
    public interface ResultCallback {
        void result(boolean ok,String value);
    }
    public interface iSocketCommCallback {
        void result(ConnectionResult ghotelCommResult,String message);
    }

    public String host;
    public int port;
	/**
	 * Set true as soon as the TCP connect succeeds, before the greeting is read, and cleared by
	 * Disconnect.
	 */
	public boolean connected;
    /**
     * Attempts left, shared by connect and every send method; each failed attempt decrements it
     * and nothing in this class restores it, so failures in one call leave fewer attempts for
     * later calls on the same instance.
     */
    public int retries = 3;
    /**
     * Null until connect runs; the send methods write to it directly, so they rely on a prior
     * connect.
     */
    public Socket socket=null;

    public cSocketComm(String host, int port) {
        this.host=host;
        this.port=port;
        connected=false;
    }
    /**
     * Opens a new connection, reads the greeting line and calls callback once. It passes true with
     * the greeting minus its final CRLF, or false with null if nothing arrived within 15 seconds.
     * When retries run out it passes false with the timeout message if the last failure was a
     * connect timeout, otherwise the GHOTEL_CANT_CONNECT language string. The callback runs inside
     * the try, so anything it throws is caught here and counted as a failed attempt, which
     * reconnects.
     */
    public final void connect(ResultCallback callback) {
        if (connected && this.socket != null && this.socket.isConnected()) {
            Disconnect();
        }
        while (retries > 0) {
            try {
                InetSocketAddress socketAddress = new InetSocketAddress(host, port);
                // Closes any socket left by an earlier attempt before a new one is built.
                Disconnect();
                this.socket = new Socket();
                // 65535*2 = 131070 bytes for each direction.
                this.socket.setReceiveBufferSize(65535*2);
                this.socket.setSendBufferSize(65535*2);
                // Waits at most 15000 ms for the TCP handshake; expiry throws
                // SocketTimeoutException, handled below.
                this.socket.connect(socketAddress,15000);
                connected = true;
                this.socket.setSoTimeout(15000);
                // Busy-waits without sleeping until bytes arrive or more than 15000 ms pass; if
                // none arrive, length is 0 and message stays empty.
                Calendar start = Calendar.getInstance();
                while (this.socket.getInputStream().available()==0 && (Calendar.getInstance().getTimeInMillis()-start.getTimeInMillis()<=15000));
                int length = this.socket.getInputStream().available();
                String message="";
                // Reads what is buffered and stops once the joined text holds a CRLF, otherwise
                // waits up to 15 s again; a reply split across packets is joined, while a stall
                // ends the loop with the partial text.
                while (length>0) {
                    byte[] buffer = new byte[length];
                    this.socket.getInputStream().read(buffer,0,length);
                    // Bytes are decoded with the platform default charset.
                    message = message+new String(buffer);
                    if (message.contains("\r\n")) length=0;
                    else {
                        start = Calendar.getInstance();
                        while (this.socket.getInputStream().available()==0 && (Calendar.getInstance().getTimeInMillis()-start.getTimeInMillis()<=15000));
                        length = this.socket.getInputStream().available();
                    }
                }
                // Cuts at the last CRLF, dropping it and anything after it, so "HELLO\r\n" becomes
                // "HELLO"; a CRLF at index 0 is not cut because the test is > 0.
                if (message.lastIndexOf("\r\n")>0) {
                    message = message.substring(0,message.lastIndexOf("\r\n"));
                }

                if ("".equals(message)) {
                    if (callback!=null) callback.result(false,null);
                } else {
                    if (callback!=null) callback.result(true,message);
                }
            } catch (SocketTimeoutException ex) {
                // A connect timeout costs one attempt; on the last one the exception message is
                // reported instead of the fallback string below.
                retries--;
                if (retries>0) continue;
                if (callback!=null) callback.result(false,ex.getMessage());
            } catch (Exception ex) {
                ex.printStackTrace();
                // Other errors, including ones thrown from the callback chain, retry without
                // reporting until retries reaches 0.
                retries--;
                continue;
            }
            // Reached only after an attempt was handled, so the callback is called once.
            return;
        }
        // Reached when the last attempt ended in a non-timeout error.
        if (callback!=null) callback.result(false, psCommon.INSTANCE.getMasterLanguageString("GHOTEL_CANT_CONNECT"));
    }
    /**
     * Sends "HABITACIO <value>" and reads one CRLF-terminated reply the same way connect reads the
     * greeting. It passes true with any non-empty reply, false with null for no reply, and false
     * with the timeout message or null once retries run out.
     */
    public final void sendHabitacio(String value,ResultCallback callback) {
        while (retries > 0) {
            try {
                // Encoded with the platform default charset.
                this.socket.getOutputStream().write(("HABITACIO "+value+"\r\n").getBytes());
                this.socket.getOutputStream().flush();
                Calendar start = Calendar.getInstance();
                while (this.socket.getInputStream().available()==0 && (Calendar.getInstance().getTimeInMillis()-start.getTimeInMillis()<=15000));
                int length = this.socket.getInputStream().available();
                String message="";
                while (length>0) {
                    byte[] buffer = new byte[length];
                    this.socket.getInputStream().read(buffer,0,length);
                    message = message+new String(buffer);
                    if (message.contains("\r\n")) length=0;
                    else {
                        start = Calendar.getInstance();
                        while (this.socket.getInputStream().available()==0 && (Calendar.getInstance().getTimeInMillis()-start.getTimeInMillis()<=15000));
                        length = this.socket.getInputStream().available();
                    }
                }
                if (message.lastIndexOf("\r\n")>0) {
                    message = message.substring(0,message.lastIndexOf("\r\n"));
                }

                if ("".equals(message)) {
                    if (callback!=null) callback.result(false,null);
                } else {
                    if (callback!=null) callback.result(true,message);
                }
            } catch (SocketTimeoutException ex) {
                retries--;
                if (retries>0) continue;
                if (callback!=null) callback.result(false,ex.getMessage());
            } catch (Exception ex) {
                ex.printStackTrace();
                retries--;
                continue;
            }
            return;
        }
        if (callback!=null) callback.result(false,null);
    }
    /**
     * Sends the challenge answer as "CONNECTA <code>". It succeeds only when the reply, minus its
     * CRLF, is exactly "OK", giving true with null; any other reply, including an empty one, gives
     * false with that text.
     */
    public final void sendConnecta(String value,ResultCallback callback) {
        while (retries > 0) {
            // Reset on each attempt; once a reply has been handled, a later exception, such as one
            // from inside the callback chain, returns instead of resending, so the callback is not
            // called twice.
            boolean answered = false;
            try {
                this.socket.getOutputStream().write(("CONNECTA "+value+"\r\n").getBytes());
                this.socket.getOutputStream().flush();
                Calendar start = Calendar.getInstance();
                while (this.socket.getInputStream().available()==0 && (Calendar.getInstance().getTimeInMillis()-start.getTimeInMillis()<=15000));
                int length = this.socket.getInputStream().available();
                String message="";
                while (length>0) {
                    byte[] buffer = new byte[length];
                    this.socket.getInputStream().read(buffer,0,length);
                    message = message+new String(buffer);
                    if (message.contains("\r\n")) length=0;
                    else {
                        start = Calendar.getInstance();
                        while (this.socket.getInputStream().available()==0 && (Calendar.getInstance().getTimeInMillis()-start.getTimeInMillis()<=15000));
                        length = this.socket.getInputStream().available();
                    }
                }
                if (message.lastIndexOf("\r\n")>0) {
                    message = message.substring(0,message.lastIndexOf("\r\n"));
                }

                answered = true;
                if ("OK".equals(message)) {
                    if (callback!=null) callback.result(true,null);
                } else {
                    if (callback!=null) callback.result(false,message);
                }
            } catch (SocketTimeoutException ex) {
                if (answered) return;
                retries--;
                if (retries>0) continue;
                if (callback!=null) callback.result(false,ex.getMessage());
            } catch (Exception ex) {
                ex.printStackTrace();
                if (answered) return;
                retries--;
                continue;
            }
            return;
        }
        if (callback!=null) callback.result(false,null);
    }
    /**
     * Works like sendHabitacio but writes value unchanged, so the caller must supply the CRLF
     * terminator; it has the same answered guard as sendConnecta.
     */
    public final void sendRaw(String value,ResultCallback callback) {
        while (retries > 0) {
            boolean answered = false;
            try {
                this.socket.getOutputStream().write((value).getBytes());
                this.socket.getOutputStream().flush();
                Calendar start = Calendar.getInstance();
                while (this.socket.getInputStream().available()==0 && (Calendar.getInstance().getTimeInMillis()-start.getTimeInMillis()<=15000));
                int length = this.socket.getInputStream().available();
                String message="";
                while (length>0) {
                    byte[] buffer = new byte[length];
                    this.socket.getInputStream().read(buffer,0,length);
                    message = message+new String(buffer);
                    if (message.contains("\r\n")) length=0;
                    else {
                        start = Calendar.getInstance();
                        while (this.socket.getInputStream().available()==0 && (Calendar.getInstance().getTimeInMillis()-start.getTimeInMillis()<=15000));
                        length = this.socket.getInputStream().available();
                    }
                }
                if (message.lastIndexOf("\r\n")>0) {
                    message = message.substring(0,message.lastIndexOf("\r\n"));
                }

                answered = true;
                if ("".equals(message)) {
                    if (callback!=null) callback.result(false,null);
                } else {
                    if (callback!=null) callback.result(true,message);
                }
            } catch (SocketTimeoutException ex) {
                if (answered) return;
                retries--;
                if (retries>0) continue;
                if (callback!=null) callback.result(false,ex.getMessage());
            } catch (Exception ex) {
                ex.printStackTrace();
                if (answered) return;
                retries--;
                continue;
            }
            return;
        }
        if (callback!=null) callback.result(false,null);
    }

    // Answer to the server's challenge: ten random digits, with the sum of the first two
    // challenge digits (mod 10) placed at the position given by the third challenge digit.
    public final String buildCode(String input) {
        StringBuilder result = new StringBuilder();

        // Ten digits, each 0 to 9 from Math.random.
        for (int f=1;f<=10;f++) {
            result.append(String.valueOf((int)(Math.random() * 10)));
        }
        // The first three characters must be decimal digits, or Integer.valueOf throws
        // NumberFormatException; the third is an index from 0 to 9, so it always falls inside the
        // ten-digit code.
        int _1s = Integer.valueOf(input.substring(0,1));
        int _2s = Integer.valueOf(input.substring(1,2));
        int _6s = Integer.valueOf(input.substring(2,3));

        // Example: input "4731234567" gives 4+7=11 and 11%10=1, so index 3 becomes '1', turning a
        // random "8290516734" into "8291516734".
        result.setCharAt(_6s,String.valueOf(((_1s+_2s))%10).charAt(0));

        return result.toString();
    }
    /**
     * Closes the socket if one exists and only logs close errors; connected always ends false and
     * socket null, so it can be called when no socket exists.
     */
    public void Disconnect() {
        try {
            if (this.socket!=null) this.socket.close();
        } catch (Exception e) { e.printStackTrace(); }
        connected = false;
        this.socket = null;
    }

    /**
     * Runs the room lookup as connect, challenge answer, then HABITACIO. Success carries the
     * server's reply; GHOTELNotFound carries the failing step's message or null.
     */
    public void GetHabitacion(String nhabitacio,iSocketCommCallback callback) {
        connect(new ResultCallback() {
            @Override
            public void result(boolean ok, String value) {
                if (ok) {
                    // The challenge is the greeting's last 10 characters; a shorter greeting makes
                    // substring throw, which connect catches as a failed attempt and reconnects.
                    value = value.substring(value.length()-10);
                    value = buildCode(value);
                    sendConnecta(value, new ResultCallback() {
                        @Override
                        public void result(boolean ok, String value) {
                            if (ok) {
                                sendHabitacio(nhabitacio, new ResultCallback() {
                                    @Override
                                    public void result(boolean ok, String value) {
                                        if (ok) {
                                            if (callback!=null) callback.result(ConnectionResult.Success,value);
                                        } else {
                                            if (callback!=null) callback.result(ConnectionResult.GHOTELNotFound,value);
                                        }
                                    }
                                });
                            } else {
                                if (callback!=null) callback.result(ConnectionResult.GHOTELNotFound,value);
                            }
                        }
                    });
                } else {
                    if (callback!=null) callback.result(ConnectionResult.GHOTELNotFound,value);
                }
            }
        });
    }
    /**
     * Reports the greeting returned by connect, less its last 10 characters.
     * No handshake or command follows.
     */
    public void GetVersion(iSocketCommCallback callback) {
        // Uses only the greeting; the socket stays open until the next connect or Disconnect.
        connect(new ResultCallback() {
            @Override
            public void result(boolean ok, String value) {
                if (ok) {
                    // For example, the greeting "V 2.1 0123456789" yields "V 2.1 "; a greeting
                    // under 10 characters throws here and connect retries.
                    value = value.substring(0, value.length() - 10);
                    if (callback!=null) callback.result(ConnectionResult.Success,value);
                } else {
                    if (callback!=null) callback.result(ConnectionResult.GHOTELNotFound,value);
                }
            }
        });
    }

    /**
     * Posts a ticket charged to room hab after the same connect and CONNECTA handshake as
     * GetHabitacion; Success carries the server's non-empty reply to the TIQUETD line.
     */
    public void SetTicket(String hab,cTicket ticket,iSocketCommCallback callback) {
        connect(new ResultCallback() {
            @Override
            public void result(boolean ok, String value) {
                if (ok) {
                    value = value.substring(value.length()-10);
                    value = buildCode(value);
                    sendConnecta(value, new ResultCallback() {
                        @Override
                        public void result(boolean ok, String value) {
                            if (ok) {
                                // Wire order is TERMINAL, FACTURA, TAULA, MENJADOR, CAMBRER and
                                // HORA, then DATA, the room and TOTAL, joined by pipes. Null
                                // fields appear as the text "null", but a null TOTAL throws on
                                // replace, which makes connect retry from the start.
                                String communicating_string = "TIQUETD "+ticket.TERMINAL+"|"+ticket.FACTURA+"|"+ticket.TAULA+"|"+ticket.MENJADOR+"|"+ticket.CAMBRER+"|"+ticket.HORA+"|";
                                communicating_string = communicating_string+ticket.DATA+"|";
                                // replace swaps every dot literally, so "12.50" becomes "12,50".
                                communicating_string = communicating_string + hab+"|"+ticket.TOTAL.replace(".",",");

                                // Exactly five tax triples follow: the first five list entries,
                                // then "0,00" padding. With one entry of "21.00", "10.00" and
                                // "2.10", the tail is "|21,00|10,00|2,10" plus four
                                // "|0,00|0,00|0,00", giving 24 pipe-separated values in all.
                                int num=0;
                                if (ticket.IMPOSTOS!=null) {
                                    // Visits every entry but appends only while num is below 5; a
                                    // null IVA, BASE or CUOTA throws on replace.
                                    for (cTicket.cImpost impost : ticket.IMPOSTOS)
                                        if (num<5) {
                                            communicating_string = communicating_string+"|"+impost.IVA.replace(".",",")+"|"+impost.BASE.replace(".",",")+"|"+impost.CUOTA.replace(".",",");
                                            num++;
                                        }
                                }
                                while (num<5) {
                                    communicating_string = communicating_string+"|0,00|0,00|0,00";
                                    num++;
                                }
                                // sendRaw adds nothing, so the CRLF terminator is appended here.
                                communicating_string = communicating_string+"\r\n";

                                sendRaw(communicating_string, new ResultCallback() {
                                    @Override
                                    public void result(boolean ok, String value) {
                                        if (ok) {
                                            if (callback!=null) callback.result(ConnectionResult.Success,value);
                                        } else {
                                            if (callback!=null) callback.result(ConnectionResult.GHOTELNotFound,value);
                                        }
                                    }
                                });
                            } else {
                                if (callback!=null) callback.result(ConnectionResult.GHOTELNotFound,value);
                            }
                        }
                    });
                } else {
                    if (callback!=null) callback.result(ConnectionResult.GHOTELNotFound,value);
                }
            }
        });
    }
}
