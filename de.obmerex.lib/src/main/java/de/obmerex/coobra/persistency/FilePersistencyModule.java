/*
 * Writes each change as one line of tokens and reads the file back one entry per receive call,
 * turning ids into the objects the repository's identifier module knows. open(true) loads the
 * whole text, skips the header and hands its name to the repository; open(false) opens a writer
 * that truncates the file, and every send needs it. Parsed entries are cached in a list, so
 * receiveFirst and receiveNext can walk them again. Only when the walk passes the last cached
 * entry is another line parsed. The position field is the parse cursor shared by readEntry and
 * readToken.
 */
package de.obmerex.coobra.persistency;

import de.obmerex.coobra.Change;
import de.obmerex.coobra.identifiers.ID;
import de.obmerex.coobra.identifiers.IdentifierModule;
import de.obmerex.coobra.transactions.TransactionEntry;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the entries in a text file (*.ctr). A line "#ctr name model" heads the file; every entry
 * follows as "KIND affected type key old new". Each of these is "-" for null or a tag, the length
 * and ":" followed by the text, so texts keep their line breaks. Tags: s for strings, r for the
 * id of a referenced object, I J Z D F S B C for boxed primitives.
 */
public class FilePersistencyModule extends PersistencyModule {

	private static final String HEADER = "#ctr";

	private static final String BOXED = "IJZDFSBC";

	private static final Class<?>[] BOXED_TYPES = { Integer.class, Long.class, Boolean.class, Double.class,
			Float.class, Short.class, Byte.class, Character.class };

	private final File file;

	private Writer writer;

	private String content;

	private int position;

	private final List<TransactionEntry> entries = new ArrayList<TransactionEntry>();

	public FilePersistencyModule(File file) {
		this.file = file;
	}

	public File getFile() {
		return file;
	}

	@Override
	public void open(boolean restore) {
		// Forgets earlier parsed entries, so a reopened module parses the file again from its
		// first entry.
		entries.clear();
		try {
			if (restore) {
				content = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
				position = 0;
				if (content.startsWith(HEADER)) {
					// Steps past "#ctr" and its space; each readToken stops on the following
					// separator, which position++ then skips.
					position = HEADER.length() + 1;
					getRepository().setName((String) readToken());
					position++;
					// The model name is read only to move past it.
					readToken();
					// Steps past the header's line break, so the cursor sits on the first entry's
					// kind.
					position++;
				}
			} else {
				writer = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8);
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	@Override
	public void close() {
		try {
			if (writer != null) {
				writer.close();
				writer = null;
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	@Override
	public void writeHeader(String name, String modelName) {
		write(HEADER + " " + token(name) + " " + token(modelName) + "\n");
	}

	@Override
	public void send(TransactionEntry entry) {
		Change change = (Change) entry;
		Object affected = change.getAffectedObject();
		// A missing id for the affected object makes token write "-".
		write(change.getKind() + " " + (affected == null ? "-" : token(idModule().getID(affected))) + " "
				+ token(change.getTypeName()) + " " + token(change.getKey()) + " " + token(change.getOldValue())
				+ " " + token(change.getNewValue()) + "\n");
	}

	private void write(String text) {
		try {
			writer.write(text);
			// Flushing after every line keeps the file complete up to the last change, even if
			// close is never called.
			writer.flush();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private IdentifierModule idModule() {
		return getRepository().getIdentifierModule();
	}

	private String token(Object value) {
		if (value == null) {
			return "-";
		}
		// Values that are neither IDs, strings, boxed primitives nor registered objects keep tag s
		// and are written as their toString text.
		char tag = 's';
		if (value instanceof ID) {
			tag = 'r';
		} else if (!(value instanceof String)) {
			int boxed = indexOf(BOXED_TYPES, value.getClass());
			if (boxed >= 0) {
				tag = BOXED.charAt(boxed);
			} else if (idModule().getID(value) != null) {
				tag = 'r';
				value = idModule().getID(value);
			}
		}
		// The length counts chars, matching substring in readToken: 42 gives "I2:42", "Bob" gives
		// "s3:Bob".
		String text = value.toString();
		return tag + String.valueOf(text.length()) + ":" + text;
	}

	private static int indexOf(Class<?>[] types, Class<?> type) {
		for (int i = 0; i < types.length; i++) {
			if (types[i] == type) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public TransactionEntry receiveFirst() {
		// The first call parses the first line; later calls return the cached entry.
		return entries.isEmpty() ? readEntry() : entries.get(0);
	}

	@Override
	public TransactionEntry receiveNext(TransactionEntry entry) {
		TransactionEntry next = MemoryPersistencyModule.next(entries, entry);
		// With [A, B] cached, receiveNext(B) finds no successor and B is last, so line C is
		// parsed.
		return next == null && !entries.isEmpty() && entries.get(entries.size() - 1) == entry ? readEntry() : next;
	}

	/**
	 * Reads the next entry of the file; objects are looked up by id as far as they exist now.
	 */
	private Change readEntry() {
		// Without loaded content, or at its end, null stops the restore loop.
		if (content == null || position >= content.length()) {
			return null;
		}
		int space = content.indexOf(' ', position);
		Change.Kind kind = Change.Kind.valueOf(content.substring(position, space));
		position = space + 1;
		Object[] values = new Object[5];
		for (int i = 0; i < values.length; i++) {
			values[i] = readToken();
			// Skips the separator after each token: a space after the first four, the line break
			// after the fifth.
			position++;
		}
		// Ids of objects not created yet resolve to null.
		Change change = new Change(kind, resolve(values[0]), (String) values[1], (String) values[2],
				resolve(values[3]), resolve(values[4]));
		// The id is kept as text so Repository.execute can register a created object under its old
		// id.
		change.setAffectedID(values[0] == null ? null : values[0].toString());
		change.setRepository(getRepository());
		entries.add(change);
		return change;
	}

	private Object resolve(Object value) {
		return value instanceof ID ? idModule().getObject(value.toString()) : value;
	}

	/**
	 * Reads a token; a reference gives its ID.
	 */
	private Object readToken() {
		char tag = content.charAt(position);
		if (tag == '-') {
			position++;
			return null;
		}
		int colon = content.indexOf(':', position);
		// The length lets texts hold spaces, colons and line breaks: in "s5:a b:c" the colon is at
		// 2, end is 3 + 5 = 8, text "a b:c".
		int end = colon + 1 + Integer.parseInt(content.substring(position + 1, colon));
		String text = content.substring(colon + 1, end);
		position = end;
		switch (tag) {
		case 's':
			return text;
		case 'r':
			return new ID(text);
		case 'I':
			return Integer.valueOf(text);
		case 'J':
			return Long.valueOf(text);
		case 'Z':
			return Boolean.valueOf(text);
		case 'D':
			return Double.valueOf(text);
		case 'F':
			return Float.valueOf(text);
		case 'S':
			return Short.valueOf(text);
		case 'B':
			return Byte.valueOf(text);
		// Reached by tag C; the single char is returned boxed as a Character.
		default:
			return text.charAt(0);
		}
	}
}
