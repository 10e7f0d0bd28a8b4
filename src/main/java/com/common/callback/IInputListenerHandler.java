/*
 * InvocationHandler that forwards calls on a dynamic proxy to an IInputListener, matching on the
 * invoked method's signature string. input and wiegandInput are passed straight through, and
 * physical is sent to input. Every call returns null, and unmatched methods or a null listener are
 * ignored.
 */
package com.common.callback;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public class IInputListenerHandler implements InvocationHandler {

    public final IInputListener inputListener;

    public IInputListenerHandler (IInputListener inputListener){
        this.inputListener = inputListener;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        String methodString = method + "";
        if(this.inputListener != null){
            if(methodString.contains("com.common.pos.api.util.InputListener.input(int,int)")){
                // For example, input(2, 1) reaches the listener unchanged, while physical(2, 1)
                // arrives as input(3, 1).
                this.inputListener.input((Integer)args[0], (Integer)args[1]);
            }else if(methodString.contains("com.common.pos.api.util.InputListener.wiegandInput(byte[])")) {
                this.inputListener.wiegandInput((byte[]) args[0]);
            }else if(methodString.contains("com.common.pos.api.util.InputListener.physical(int,int)")){
                // physical inputs are reported to the listener shifted by one
                this.inputListener.input((Integer)args[0]+1, (Integer)args[1]);
            }
        }
        return null;
    }
}
