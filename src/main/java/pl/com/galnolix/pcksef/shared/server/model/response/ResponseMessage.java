/*
 * An answer of the server to the shop program: the result code, its content and when it was made.
 */
package pl.com.galnolix.pcksef.shared.server.model.response;

import java.time.LocalDateTime;

public class ResponseMessage {

    private int code;
    private ResponseMessageContent content;
    private LocalDateTime timestamp;

    public int getCode() { return code; }
    public void setCode(int code) { this.code = code; }
    public ResponseMessageContent getContent() { return content; }
    public void setContent(ResponseMessageContent content) { this.content = content; }
    public LocalDateTime getTimestamp() { return timestamp; }
    public void setTimestamp(LocalDateTime timestamp) { this.timestamp = timestamp; }
}
