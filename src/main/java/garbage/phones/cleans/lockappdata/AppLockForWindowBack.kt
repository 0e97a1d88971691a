/*
 * Callback that reports whether a window permission request succeeded.
 */
package garbage.phones.cleans.lockappdata

interface AppLockForWindowBack{
    public fun windowRequestPermissBack(success:Boolean);
}
