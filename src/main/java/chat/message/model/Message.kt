package chat.message.model

/**
 * The stored message row (table messages) under the name the message DAO gives it.
 */
typealias Message = BaseMessage
