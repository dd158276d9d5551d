/*
 * Callback reporting whether real-name certification succeeded, with a message.
 */
package com.brilavan.core.common.router.listener;

// 实名认证结果
public interface CertificationResult {
    void onResult(boolean success, String msg);
}
