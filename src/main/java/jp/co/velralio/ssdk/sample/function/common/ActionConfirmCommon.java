/*
 * Holds a single static shared instance field that starts as null.
 */
package jp.co.velralio.ssdk.sample.function.common;

/**
 * 動作確認用の共通情報クラス
 */
public class ActionConfirmCommon {

    public static ActionConfirmCommon mActionConfirmCommon = null;
}
