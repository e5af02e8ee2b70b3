import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * What the game keeps between runs, as one record of the record store "DareDevil": the five best
 * names and scores (best first), whether Race is unlocked, and the player's details as
 * "name::email::country::".
 */
public final class Records
{
	String names[] = {
		"---", "---", "---", "---", "---"
	};
	int scores[] = new int[5];
	int raceUnlocked;
	String userInfo = "";

	public Records()
	{
		try
		{
			RecordStore store = RecordStore.openRecordStore("DareDevil", true);
			// A new store has no record, so the defaults stay.
			if(store.getNumRecords() > 0)
			{
				// Record 1 is the one the first save added.
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
				// Reads in the order save writes; both must change together.
				for(int i = 0; i < 5; i++)
				{
					names[i] = in.readUTF();
					scores[i] = in.readInt();
				}
				raceUnlocked = in.readInt();
				userInfo = in.readUTF();
			}
			store.closeRecordStore();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public void save()
	{
		try
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			for(int i = 0; i < 5; i++)
			{
				out.writeUTF(names[i]);
				out.writeInt(scores[i]);
			}
			out.writeInt(raceUnlocked);
			out.writeUTF(userInfo);
			byte data[] = bytes.toByteArray();
			RecordStore store = RecordStore.openRecordStore("DareDevil", true);
			// The first save adds record 1; later ones overwrite it.
			if(store.getNumRecords() == 0)
				store.addRecord(data, 0, data.length);
			else
				store.setRecord(1, data, 0, data.length);
			store.closeRecordStore();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
}
