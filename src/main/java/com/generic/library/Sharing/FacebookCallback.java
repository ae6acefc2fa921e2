/*
 * Declares three methods an implementer supplies: one taking an int task id, and two returning
 * strings.
 */
package com.generic.library.Sharing;

public interface FacebookCallback {
    public void execute(int task_id);
    public String GetShareMsg();
    public String GetImage();
}
