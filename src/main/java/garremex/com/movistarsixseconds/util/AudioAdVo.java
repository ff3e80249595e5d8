/*
 * A mutable holder of three strings. Each starts as "" rather than null, so isEmpty() works before
 * any setter runs; the setters store whatever they are given, null included.
 */
package garremex.com.movistarsixseconds.util;

/**
 * The audio ad being played: its audio URL, image and click-through link.
 */
public class AudioAdVo {

    String audio = "";
    String img = "";
    String clickThrough = "";

    public String getAudio() {
        return audio;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getClickThrough() {
        return clickThrough;
    }

    public void setClickThrough(String clickThrough) {
        this.clickThrough = clickThrough;
    }
}
