/*
 * A callback that reports whether a delete operation succeeded.
 */
package com.valritia.productions.gardenworld.maas.ui.dialog;

/**
 * 删除结果回调
 */
public interface DeleteDialogInterface {
    public void success(Boolean isSuccess);
}
