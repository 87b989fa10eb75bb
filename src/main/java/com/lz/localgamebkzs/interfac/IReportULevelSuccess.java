/*
 * Carries no data; implementers learn only that the report went through.
 */
package com.lz.localgamebkzs.interfac;

/**
 * 上报关卡成功回调
 */
public interface IReportULevelSuccess {
    void Success();
}
