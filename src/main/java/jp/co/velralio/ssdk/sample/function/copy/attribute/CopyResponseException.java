/*
 * Converts an InvalidResponseException into a copy-layer exception. It keeps the original message
 * and, when the response has a body, maps each error's message ID to its message text.
 */
package jp.co.velralio.ssdk.sample.function.copy.attribute;

import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.ErrorResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.common.InvalidResponseException;

/**
 * Wrapper 抽象例外クラスです。<br>
 * (Wrapper が送信した HTTP リクエストが無効な値を指定しました)
 *
 */
public class CopyResponseException extends CopyException {

    public Map<String, String> mErrors;

    public CopyResponseException(InvalidResponseException e) {
        super(e.getMessage());
        if (e.hasBody()) {
            // mErrors stays null when the response has no body, so callers must null-check it; if
            // a message ID repeats, the last message for it wins.
            mErrors = new HashMap<>();
            for (ErrorResponseBody.Errors error : e.getBody().getErrors()) {
                mErrors.put(error.getMessageId(), error.getMessage());
            }
        }
        int statusCode = e.response.statusCode;
    }
}
