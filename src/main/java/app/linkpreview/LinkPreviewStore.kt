/*
 * Marker interface with no members, implemented by the database store.
 */
package app.linkpreview

interface LinkPreviewStore
