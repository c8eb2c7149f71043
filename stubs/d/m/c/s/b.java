package d.m.c.s;

/**
 * MaterialDrawer 6.1.2's DrawerImageLoader under its shrunk name: only its Tags enum (c), whose names
 * are the tags ImageHolder.applyTo hands to the image loader.
 */
public class b {

    public enum c {
        PROFILE, PROFILE_DRAWER_ITEM, ACCOUNT_HEADER
    }
}
