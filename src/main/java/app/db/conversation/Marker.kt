/*
 * Declares an empty interface with no members in this package.
 */
package app.db.conversation

interface Marker
