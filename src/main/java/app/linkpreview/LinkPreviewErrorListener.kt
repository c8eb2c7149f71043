/*
 * Marker interface with no members; the manager's error listener field has this type.
 */
package app.linkpreview

interface LinkPreviewErrorListener
