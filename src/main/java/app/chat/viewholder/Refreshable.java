/*
 * Declares no methods, so implementing it adds no contract or behavior.
 */
package app.chat.viewholder;

public interface Refreshable {

}
