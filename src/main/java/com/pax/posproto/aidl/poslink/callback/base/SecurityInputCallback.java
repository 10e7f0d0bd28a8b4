package com.pax.posproto.aidl.poslink.callback.base;

/**
 * 基本安全输入回调
 */
public interface SecurityInputCallback {
	/**
	 * 添加一个输入回调
	 */
	void onAddedSecurityCharacter();

	/**
	 * 删除一个输入字符回调
	 */
	void onDeletedSecurityCharacter();
}
