package com.pax.posproto.base;

import androidx.annotation.Keep;

import com.pax.posproto.entity.ProtoResult;

import java.util.List;

/***
 * keep {@link IProtocol} and its subclass not being proguarded
 */
@Keep
public interface IProtocol {

    /***
     *
     * @param command data to be sent
     * @param timeout if timeout less than zero, task will never timeout.
     * @return result
     */
    ProtoResult process(String command, int timeout);

    /***
     *
     * @param commands data to be sent
     * @param timeout if timeout less than zero, task will never timeout.
     * @return result
     */
    ProtoResult process(List<String> commands, int timeout);

    /***
     * terminate current task
     */
    void cancel();
}
