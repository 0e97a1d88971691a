/*
 * Callback pair that passes back an entered password string and a start flag.
 */
package garbage.phones.cleans.lockappdata

interface IAppLockPassWordBack {

        fun imageCheckBack(passWord:String)
        fun reDrawImageBack(isStart:Boolean)
}
