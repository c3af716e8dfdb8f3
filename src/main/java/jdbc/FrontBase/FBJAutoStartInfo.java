/*
 * Wraps one string given to the constructor; toString returns it unchanged, null included, and
 * nothing changes it afterwards.
 */
package jdbc.FrontBase;

/**
 * The exec service's autostart info: the text it keeps, handed back by toString for
 * FBJExecHandler.setAutoStartInfo.
 */
public class FBJAutoStartInfo {

    private String info;

    public FBJAutoStartInfo(String info) {
        this.info = info;
    }

    public String toString() {
        return info;
    }
}
