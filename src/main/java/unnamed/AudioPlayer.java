/*
 * Plays one sound resource at a time through the MIDP media API. play picks a MIME type from the
 * file extension, closes any earlier Player, builds a new one from the classpath resource and
 * hands it to a fresh thread, whose run realizes, prefetches, applies the loop count and volume,
 * and starts it. play, run and stop are synchronized on the same object, so the thread's run waits
 * until play returns. Nothing plays until setEnabled(true).
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class AudioPlayer implements Runnable
{
    private boolean enabled = false;

    private Player player;
    private String currentFile = null;
    private Thread thread;
    /**
     * Passed to setLoopCount; -1 means loop without end, which is what stopIfEndless checks for.
     */
    private int loopCount = 0;
    /**
     * Level on VolumeControl's 0 to 100 scale.
     */
    private int volume = 70;

    /**
     * Synchronized with play() and stop(), so both wait until a start in progress has finished
     * before they close the Player. Only MediaException is caught here.
     */
    public final synchronized void run()
    {
        try
        {
            if (player != null)
            {
                player.realize();
                //先预取一些数据,所以play()时可以不必再做这些调整.减少播放延迟
                player.prefetch();
                player.setLoopCount(loopCount);
                VolumeControl c = (VolumeControl) player.getControl("VolumeControl");
                c.setLevel(volume);
                player.start();
            }
        }
        catch (MediaException e)
        {
            Logger.error("AudioPlayer.run():can't play audio", e);
        }
    }

    public final synchronized void play(String file, int count)
    {
        if (!enabled)
        {
            return;
        }
        // currentFile keeps the leading slash added below, so a repeat is caught only when file is
        // passed in that same form.
        if ( (currentFile != null) && currentFile.equals(file) && (player != null)
            && (player.getState() == Player.STARTED))
        {
            Logger.log("repeat play!!!");
            return;
        }
        String type = null;
        String extName = null;
        int index = file.lastIndexOf('.');
// pick the MIME type from the file extension
        if (index >= 0)
        {
            extName = file.substring(index + 1).toLowerCase();
            if (extName.equals("mpg") || extName.equals("avi"))
            {
                type = "video/mpeg";
            }
            else if (extName.equals("mid") || extName.equals("kar")
                    || extName.equals("wof"))
            {
                type = "audio/midi";
            }
            else if (extName.equals("wav"))
            {
                type = "audio/x-wav";
            }
            else if (extName.equals("jts")) //tone sequence
            {
                type = "audio/x-tone-seq";
            }
            else if (extName.equals("txt"))
            {
                type = "audio/x-txt";
            }
            else if (extName.equals("amr"))
            {
                type = "audio/amr";
            }
            else if (extName.equals("awb"))
            {
                type = "audio/amr-wb";
            }
            else if (extName.equals("gif"))
            {
                type = "image/gif";
            }
            else
            { //nonsupported file
                Logger.log("nonsupport file");
            }
        }
        // An extension missing or not listed above leaves type null and ends in the
        // NullPointerException below; a null file already throws at lastIndexOf.
        currentFile = file;
        if ( (currentFile == null) || (type == null))
        {
            throw new NullPointerException("file null or error extension!!!");
        }
        loopCount = count;
        // The previous Player is closed before the new one is built, so only one is held at a
        // time.
        if (player != null)
        {
            player.close();
            player = null;
        }
        // resources are loaded by absolute path
        if (!currentFile.startsWith("/"))
        {
            currentFile = "/" + currentFile;
        }
        InputStream is = this.getClass().getResourceAsStream(currentFile);
        try
        {
            // On failure player stays null, and the started thread's run then does nothing.
            player = Manager.createPlayer(is, type);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (MediaException e)
        {
            e.printStackTrace();
        }
        if (null != thread)
        {
            thread = null;
        }
        thread = new Thread(this);
        thread.start();
    }

    /**
     * Stops only a Player whose state is above 0 (CLOSED is 0 in this API) and that loops without
     * end; finite sounds play out.
     */
    public final void stopIfEndless()
    {
        if ((player != null ? player.getState() : 0) > 0 && player != null
            && loopCount == -1)
        {
            if (player.getState() > 0)
            {
                stop();
            }
        }
    }

    public final synchronized void stop()
    {
        if ( (player != null) && (player.getState() != Player.CLOSED))
        {
            player.close();
            player = null;
            System.gc();
        }
        if ( (null != thread))
        {
            thread = null;
        }
    }
    /**
     * Closes the Player, so the next play() builds a fresh one.
     */
    public final void reload()
    {
        stop();
    }
    public final boolean isEnabled(){
    	return this.enabled;
    }	
    /**
     * Disabling stops only an endless loop; enabling starts nothing by itself.
     */
    public final void setEnabled(boolean b){
    	this.enabled = b;
    	if(!this.enabled) 
    		this.stopIfEndless();
    }	
}
