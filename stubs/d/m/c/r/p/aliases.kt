// MaterialDrawer 6.1.2's item interfaces under their shrunk names, as MainFragment.kt names them:
// b = IDrawerItem, c = IProfile (the served interfaces themselves).
package d.m.c.r.p

typealias b<T, VH> = com.mikepenz.materialdrawer.model.interfaces.IDrawerItem<T, VH>
typealias c<T> = com.mikepenz.materialdrawer.model.interfaces.IProfile<T>
