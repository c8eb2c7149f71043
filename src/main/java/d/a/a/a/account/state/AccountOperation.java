/*
 * Account operation states, where login, change, delete and add each have an error variant.
 */
package d.a.a.a.account.state;

public enum AccountOperation {
    NONE,
    LOGGING_IN,
    LOGGING_IN_ERROR,
    CHANGING_ACCOUNT,
    CHANGING_ACCOUNT_ERROR,
    DELETING_ACCOUNT,
    DELETING_ACCOUNT_ERROR,
    ADDING_ACCOUNT,
    ADDING_ACCOUNT_ERROR
}
