/*
 * Keeps six game-result counters in memory and mirrors them into one record-store record of six
 * big-endian ints (24 bytes) written with DataOutputStream. getInstance builds the single instance
 * on first use, loading record 1 or creating it with zeros; recordResult bumps one counter and
 * rewrites the record. Each of these opens the store and closes it in finally, so no handle stays
 * open between calls, and each recomputes totalGames as the sum afterwards. summary formats the
 * counters for display.
 */
package com.valroto.five;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

import unnamed.Game;

public final class ScoreStore
{
    private static ScoreStore instance = null;

    /**
     * Counters by index: 0 to 2 for mode 0 and 3 to 5 for any other mode, each trio ordered win,
     * loss, draw as summary labels them.
     */
    private int       stats[]      = new int[6];

    private int       totalGames   = 0;

    private String    name         = "";

    private RecordStore recordStore = null;

    public static ScoreStore getInstance()
    {
        if (instance == null)
        {
            instance = new ScoreStore();
            // An IllegalArgumentException from openStore escapes here, since this call sits
            // outside the try below.
            instance.openStore();
            try
            {
                // The first addRecord on an empty store gets record ID 1, which is why the read
                // branch and recordResult address record 1.
                if (instance.getStore().getNumRecords() == 0)
                {
                    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                    DataOutputStream out = new DataOutputStream(buffer);
                    for (int i = 0; i < instance.stats.length; i++)
                    {
                        out.writeInt(instance.stats[i]);
                    }
                    byte[] data = buffer.toByteArray();
                    instance.getStore().addRecord(data, 0,
                        data.length);
                }
                else
                {
                    byte[] record = instance.getStore().getRecord(1);
                    ByteArrayInputStream source = new ByteArrayInputStream(
                        record);
                    DataInputStream in = new DataInputStream(source);
                    for (int i = 0; i < instance.stats.length; i++)
                    {
                        instance.stats[i] = in.readInt();
                    }
                }
            }
            catch (Exception e)
            {
                // storage errors are ignored; the in-memory stats stay
            }
            finally
            {
                // Runs on success and on failure, so the store is released even when reading or
                // writing throws.
                instance.closeStore();
            }

            // Derived total, e.g. stats {3, 1, 0, 2, 2, 1} give 9.
            instance.totalGames = 0;
            for (int i = 0; i < instance.stats.length; i++)
            {
                instance.totalGames += instance.stats[i];
            }
        }

        return instance;
    }

    private ScoreStore()
    {
        name = Game.getInstance().getRmsName();
    }

    /**
     * Rejects a null name or one under two characters. Opening does nothing while a handle is
     * held; open failures are only printed and leave recordStore null.
     */
    private void openStore()
    {
        if ((null == name) || (name.length() < 2))
        {
            throw new IllegalArgumentException(
                "Rms \u5e93\u540d\u672a\u8bbe\u7f6e \u6216\u8005 \u5e93\u540d\u957f\u5ea6 <2");
        }
        try
        {
            if (null != recordStore)
            {
                return;
            }
            recordStore = RecordStore.openRecordStore(name, true); // true
            // 为没有时自动创建
        }
        catch (RecordStoreNotOpenException e)
        {
            e.printStackTrace();
        }
        catch (RecordStoreException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Nulls the handle even when closing fails, so the next getStore or openStore opens afresh.
     */
    private void closeStore()
    {
        if (null != recordStore)
        {
            try
            {
                recordStore.closeRecordStore();
            }
            catch (RecordStoreNotOpenException e)
            {
                e.printStackTrace();
            }
            catch (RecordStoreException e)
            {
                e.printStackTrace();
            }
            recordStore = null;
        }
    }

    /**
     * Reopens lazily; can still return null when opening failed, and callers then hit a
     * NullPointerException inside their catch-all.
     */
    private RecordStore getStore()
    {
        if (null == recordStore)
        {
            openStore();
        }
        return recordStore;
    }

    public final String summary()
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append("总局数：");
        buffer.append(totalGames);

        buffer.append("\n娱乐模式：\n胜： ");
        buffer.append(stats[0]);
        buffer.append(" 败： ");
        buffer.append(stats[1]);
        buffer.append(" 和： ");
        buffer.append(stats[2]);

        buffer.append("\n职业模式：\n胜：");
        buffer.append(stats[3]);
        buffer.append(" 败： ");
        buffer.append(stats[4]);
        buffer.append(" 和： ");
        buffer.append(stats[5]);

        return buffer.toString();
    }

    /**
     * Precondition: result is 0, 1 or 2 (win, loss, draw per summary). Example: mode 1, result 2
     * increments stats[5]. The counter changes in memory before the write, so it keeps the new
     * value even when storage fails.
     */
    public final void recordResult(int mode, int result)
    {
        if (mode == 0)
        {
            stats[result]++;
        }
        else
        {
            stats[result + 3]++;
        }

        instance.openStore();
        try
        {
            // Both branches serialize all six counters the same way; the empty-store branch
            // creates record 1 and the other overwrites it.
            if (instance.getStore().getNumRecords() == 0)
            {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(buffer);
                for (int i = 0; i < instance.stats.length; i++)
                {
                    out.writeInt(instance.stats[i]);
                }
                byte[] data = buffer.toByteArray();
                instance.getStore().addRecord(data, 0,
                    data.length);
            }
            else
            {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(buffer);
                for (int i = 0; i < instance.stats.length; i++)
                {
                    out.writeInt(instance.stats[i]);
                }
                byte[] data = buffer.toByteArray();
                instance.getStore().setRecord(1, data, 0,
                    data.length);
            }
        }
        catch (Exception e)
        {
            // storage errors are ignored; the in-memory stats stay
        }
        finally
        {
            instance.closeStore();
        }

        instance.totalGames = 0;
        for (int i = 0; i < instance.stats.length; i++)
        {
            instance.totalGames += instance.stats[i];
        }
    }
}
