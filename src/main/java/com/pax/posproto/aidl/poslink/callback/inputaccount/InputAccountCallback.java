package com.pax.posproto.aidl.poslink.callback.inputaccount;

import androidx.annotation.Keep;

import com.pax.posproto.aidl.poslink.callback.PosCallback;
import com.pax.posproto.aidl.poslink.callback.inputaccount.handler.HandleInputAccountStart;
import com.pax.posproto.aidl.poslink.callback.inputaccount.handler.HandleInputCVV;
import com.pax.posproto.aidl.poslink.callback.inputaccount.handler.HandleInputExpiry;
import com.pax.posproto.aidl.poslink.callback.inputaccount.handler.HandleInputZip;
import com.pax.posproto.aidl.poslink.callback.inputaccount.handler.HandleProcessing;
import com.pax.posproto.aidl.poslink.callback.inputaccount.handler.HandleSelectEMVApp;
import com.pax.posproto.aidl.poslink.callback.inputaccount.handler.HandleSelectLanguage;
import com.pax.posproto.aidl.poslink.callback.inputaccount.handler.HandleWarnRemoveCard;
import com.pax.posproto.aidl.poslink.callback.step.CurrentStepCallback;

import java.util.List;

/**
 * 安全输入回调，各种安全输入时会回调到此接口
 */
@Keep
public interface InputAccountCallback extends PosCallback {
    /**
     * 选择EMVAPP 回调，主要用于EMV AP选择，一般需要用户接入才能继续流程，用户选择之后需要调用{@link HandleSelectEMVApp#handleSelectEMVApp} 继续流程
     *
     * @param handleSelectEMVApp 处理
     * @param app                App 列表
     */
    void onSelectEMVApp(HandleSelectEMVApp handleSelectEMVApp, List<String> app);

    /**
     * 开始输入账户回调，在此用户可根据需要选择：
     * 1、走默认输入账户流程，只需要调用 {@link HandleInputAccountStart#openInputAccount}
     * 2、自己写输入账户UI，根据用户输入信息{@link HandleInputAccountStart} 调用相应的函数
     *
     * @param handleInputAccountStart 处理
     */
    void onInputAccountStart(HandleInputAccountStart handleInputAccountStart);

    /**
     * 需要用户输入Zip Code回调，一般用户输入完成之后需要调用{@link HandleInputZip#handleInputZip} 继续流程
     *
     * @param handleInputZip 处理
     */
    void onEnterZip(HandleInputZip handleInputZip);

    /**
     * 需要用户输入卡有效期回调，一般用户输入完成之后需要调用{@link HandleInputExpiry#handleInputExpiry}
     *
     * @param handleInputExpiry 处理
     */
    void onEnterExpiryDate(HandleInputExpiry handleInputExpiry);

    /**
     * 需要用户输入CVV回调，一般用户输入完成之后需要调用{@link HandleInputCVV#handleInputCVV}
     *
     * @param handleInputCVV 处理
     */
    void onEnterCVV(HandleInputCVV handleInputCVV);

    /**
     * 请移除卡片回调
     *
     * @param handleWarnRemoveCard 处理
     */
    void onWarnRemoveCard(HandleWarnRemoveCard handleWarnRemoveCard);

    /**
     * 正在处理回调
     *
     * @param handleProcessing 处理
     * @param title            标题
     * @param message          信息
     */
    void onProcessing(HandleProcessing handleProcessing, String title, String message);

    /**
     * 请选择语言回调，一般，用户选择后需调用{@link HandleSelectLanguage#handleSelectLanguage}
     *
     * @param handleSelectLanguage 处理
     * @param language             语言
     */
    default void onSelectLanguage(HandleSelectLanguage handleSelectLanguage, String language) {
        // The default completes the language step at once with a no-op step callback, so if this
        // is not overridden the flow goes on without a choice; a null handler throws.
        handleSelectLanguage.handleSelectLanguage(new CurrentStepCallback() {

            // Success and failure are both ignored here, so an error in the language step is not
            // reported.
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFail(String errorCode, String errorMessage) {
            }
        });
    }

}
