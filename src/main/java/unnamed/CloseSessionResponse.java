/*
 * The answer to closing an online session (204).
 */
package unnamed;

public class CloseSessionResponse extends ApiResult {
}
