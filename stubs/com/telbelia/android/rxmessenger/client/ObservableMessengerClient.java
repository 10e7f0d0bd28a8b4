// Stand-in for the rxmessenger library (com.telbelia.android.rxmessenger, partly present here): only the members the code calls.
package com.telbelia.android.rxmessenger.client;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.telbelia.android.rxmessenger.ChannelClient;
import com.telbelia.android.rxmessenger.MessageConstants;
import com.telbelia.android.rxmessenger.MessageException;

import java.util.UUID;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

/**
 * A channel to a service over Android Messengers: binds the service, sends each request as a MESSAGE_REQUEST with
 * the text under KEY_DATA_REQUEST, and hands the replies (MESSAGE_RESPONSE, MESSAGE_END_STREAM, MESSAGE_ERROR)
 * to the observable of the request in progress.
 */
public class ObservableMessengerClient extends BaseChannelClient implements ChannelClient {
    private final String clientId = UUID.randomUUID().toString();
    private final Messenger incoming = new Messenger(new Handler(Looper.getMainLooper(), this::handleReply));
    private Messenger outgoing;
    private ServiceConnection connection;
    private PublishSubject<String> responses;

    public ObservableMessengerClient(Context context, ComponentName serviceComponentName) {
        super(context, serviceComponentName);
    }

    protected String getChannelType() {
        return MessageConstants.CHANNEL_MESSENGER;
    }

    @Override
    public Completable connect() {
        if (isConnected()) {
            return Completable.complete();
        }
        return Completable.create(emitter -> {
            connection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    outgoing = new Messenger(service);
                    emitter.onComplete();
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    outgoing = null;
                    if (responses != null) {
                        responses.onError(new MessageException("disconnected", "Service disconnected"));
                        responses = null;
                    }
                }
            };
            Intent intent = new Intent().setComponent(serviceComponentName);
            if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                connection = null;
                emitter.onError(new NoSuchServiceException("No service " + serviceComponentName));
            }
        });
    }

    @Override
    public Observable<String> sendMessage(String message) {
        PublishSubject<String> subject = PublishSubject.create();
        Runnable send = () -> {
            responses = subject;
            Message m = Message.obtain(null, MessageConstants.MESSAGE_REQUEST);
            Bundle data = new Bundle();
            data.putString(MessageConstants.KEY_DATA_REQUEST, message);
            data.putString(MessageConstants.KEY_CLIENT_ID, clientId);
            data.putString(MessageConstants.KEY_CHANNEL_TYPE, getChannelType());
            data.putString(MessageConstants.KEY_DATA_SENDER, context.getPackageName());
            m.setData(data);
            m.replyTo = incoming;
            try {
                outgoing.send(m);
            } catch (RemoteException e) {
                subject.onError(e);
            }
        };
        if (isConnected()) {
            send.run();
            return subject;
        }
        return connect().andThen(Observable.defer(() -> {
            send.run();
            return subject;
        }));
    }

    @Override
    public void closeConnection() {
        if (connection != null) {
            context.unbindService(connection);
            connection = null;
        }
        outgoing = null;
        if (responses != null) {
            responses.onComplete();
            responses = null;
        }
    }

    @Override
    public boolean isConnected() {
        return outgoing != null;
    }

    private boolean handleReply(Message msg) {
        PublishSubject<String> subject = responses;
        if (subject == null) {
            return true;
        }
        Bundle data = msg.getData();
        switch (msg.what) {
            case MessageConstants.MESSAGE_RESPONSE:
                subject.onNext(data.getString(MessageConstants.KEY_DATA_RESPONSE, ""));
                break;
            case MessageConstants.MESSAGE_END_STREAM:
                responses = null;
                subject.onComplete();
                break;
            case MessageConstants.MESSAGE_ERROR:
                responses = null;
                subject.onError(MessageException.fromJson(data.getString(MessageConstants.KEY_DATA_RESPONSE, "")));
                break;
            default:
                break;
        }
        return true;
    }
}
