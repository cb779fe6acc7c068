/*
 * Wraps a message returned by the ISDS operations port and writes its attachments to files.
 * saveAttachments names each file from the attachment description, optionally prefixed with the
 * message ID. Before anything is written, resolveInside rejects any name whose canonical path
 * leaves the target directory.
 */
package cz.aldano.isdsclient;

import cz.jalmetec.isds.TFilesArray;
import cz.jalmetec.isds.TReturnedMessage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ISDSMessage {
	private TReturnedMessage msg;

	public ISDSMessage(TReturnedMessage msg) {
		this.msg = msg;
	}

	/**
	 * Files are written in attachment order and existing files are overwritten; if a name is
	 * rejected, files already written stay and the exception ends the loop. Example: ID "123" with
	 * "a.pdf" gives "123_a.pdf".
	 */
	public List<File> saveAttachments(File dir, boolean appendMessageIDToFileNames) throws FileNotFoundException, IOException {
		ArrayList<File> ret = new ArrayList<File>();

		TFilesArray files = msg.getDmDm().getDmFiles();
		for (int i = 0; i < files.getDmFile().size(); i++) {
			TFilesArray.DmFile isds_file = files.getDmFile().get(i);
			
			String filename;
			if (appendMessageIDToFileNames) {
				filename = getMessageID() + "_" + isds_file.getDmFileDescr();
			}
			else {
				filename = isds_file.getDmFileDescr();
			}
			byte[] data = isds_file.getDmEncodedContent();
			
			File out = resolveInside(dir, filename);
			try (FileOutputStream fout = new FileOutputStream(out)) {
				fout.write(data);
			}
			
			ret.add(out);
		}

		return ret;
	}
	
	private static File resolveInside(File dir, String filename) throws IOException {
		File out = new File(dir, filename);
		// A null dir resolves against the current working directory. The trailing separator stops
		// "/data/out" from accepting "/data/outx/a.pdf".
		String base = (dir != null ? dir : new File("")).getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		if (!out.getCanonicalPath().startsWith(base)) {
			throw new IOException("Attachment file name points outside of target directory: " + filename);
		}
		return out;
	}
	

	public TReturnedMessage getNativeMessage() {
		return msg;
	}

	public String getMessageID() {
		return msg.getDmDm().getDmID();
	}

	
}
