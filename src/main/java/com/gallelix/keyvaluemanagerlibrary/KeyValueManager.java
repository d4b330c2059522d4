/*
 * Holds a key-sorted map and mirrors it into a private SharedPreferences file named from the
 * folder and config names. It also offers dialogs to reset, delete, save and load that map. setup
 * must run first: it sets the context, names and defaults that every other method uses, then seeds
 * the map from the defaults on first use or loads it from preferences afterwards. Each change
 * writes the map and the preference file together, and dialogs that change entries call
 * RefreshListener.onRefresh so the caller can redraw. Save and load go through xml files in a
 * folder on external storage.
 */
package com.gallelix.keyvaluemanagerlibrary;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Map;
import java.util.TreeMap;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * All entries in this class are stored in order, using a {@link java.util.TreeMap},
 * and mirrored to SharedPreferences. On first use, or after a reset, the entries
 * are initialized from the default configuration passed to
 * {@link com.gallelix.keyvaluemanagerlibrary.KeyValueManager#setup(Context, String, String, TreeMap)}.
 * <p/>
 * Entries can be saved to and loaded from xml files on external storage,
 * serialized through {@link KeyValueWrapper}.
 */
public abstract class KeyValueManager {
	/**
	 * setup appends the preference name, so "KeyValueManager-" becomes
	 * "KeyValueManager-MyApp.patterns"; calling setup again appends once more.
	 */
	private String logTag = "KeyValueManager-";

	/**
	 * A copy of the map given to setup, used to seed entries on first use and after a reset.
	 */
	private TreeMap<String, String> defaults;
	private Context context = null;

	/**
	 * Null until setup runs, so reads such as hasKey require setup first.
	 */
	public TreeMap<String, String> entries = null;
	private String configFolder;
	private String configName;
	private String prefsName;
	/**
	 * These are the characters the file-name input filter strips out as they are typed.
	 */
	private final String invalidChars = "|\\?*<\":>+[]/'";
	private boolean initialized = false;

	public KeyValueManager() {
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void setup(Context context, String configFolder, String configName, TreeMap<String, String> defaults) {
		this.context = context;
		this.configFolder = configFolder;
		this.configName = configName;
		// The map is copied so that later changes to the caller's map do not alter what a reset
		// restores.
		this.defaults = new TreeMap<String, String>(defaults);
		// For example, folder "MyApp" and name "patterns" give the preference file
		// "MyApp.patterns".
		prefsName = configFolder + "." + configName;
		logTag += prefsName;

		loadInitialState();
	}

	@SuppressWarnings("ConstantConditions")
	private void loadInitialState() {
		SharedPreferences appPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		// The seeded flag lives in the default preferences and is keyed by configName alone, so
		// managers that share a configName in different folders also share this flag.
		boolean hasSaved = appPrefs.getBoolean(this.configName, false);
		SharedPreferences.Editor appPrefsEditor = appPrefs.edit();

		if (hasSaved) {
			loadFromPrefs();
		} else {
			// The map is stored before the flag is set true, so the next setup reads those values
			// back instead of seeding again.
			entries = new TreeMap<>(defaults);
			this.saveToPrefs();
			appPrefsEditor.putBoolean(configName, true);
			appPrefsEditor.apply();
		}

		initialized = true;
	}

	/**
	 * Asks before resetting; on OK the map returns to the defaults, and only then is the listener
	 * told, so it reads the reset map. Cancel does nothing.
	 */
	public void confirmReset(final RefreshListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(R.string.dlg_reset_config)
			.setCancelable(false)
			.setPositiveButton(context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					resetEntries();
					listener.onRefresh();
				}
			})
			.setNegativeButton(context.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// User cancelled the dialog
				}
			});

		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	/**
	 * Follows the same pattern as confirmReset, but on OK it removes only the given key from the
	 * map and the preference file.
	 */
	public void confirmDelete(final String key, final RefreshListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(context.getString(R.string.dlg_delete_entry, key))
			.setCancelable(false)
			.setPositiveButton(context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					removeEntry(key);
					listener.onRefresh();
				}
			})
			.setNegativeButton(context.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// User cancelled the dialog
				}
			});

		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	/**
	 * Stores a value and renames when originalKey is non-empty and differs from key. For example,
	 * putEntry("a", "b", "1") drops a and stores b=1, while a null, empty or equal originalKey
	 * just adds or overwrites key. No listener is called, so callers must refresh themselves.
	 */
	public void putEntry(String originalKey, String key, String value) {
		SharedPreferences appPrefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor appPrefsEditor = appPrefs.edit();

		if (originalKey != null && !originalKey.isEmpty() && !key.equals(originalKey)) {
			entries.remove(originalKey);
			appPrefsEditor.remove(originalKey);
		}
		entries.put(key, value);
		appPrefsEditor.putString(key, value);

		appPrefsEditor.apply();
	}

	/**
	 * Clears the preference file, sets the seeded flag false, then reruns loadInitialState, which
	 * now takes the defaults branch. apply updates the in-memory preferences at once, so that
	 * rerun already sees the flag as false.
	 */
	private void resetEntries() {
		SharedPreferences appPrefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor appPrefsEditor = appPrefs.edit();
		entries = null;
		appPrefsEditor.clear();
		appPrefsEditor.apply();

		SharedPreferences appPrefs2 = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor appPrefs2Editor = appPrefs2.edit();
		appPrefs2Editor.putBoolean(this.configName, false);
		appPrefs2Editor.apply();

		loadInitialState();
	}

	private void saveToPrefs() {
		SharedPreferences appPrefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor appPrefsEditor = appPrefs.edit();
		// Clearing first drops keys that are not in the map, so the file ends up holding exactly
		// the map's entries.
		appPrefsEditor.clear();

		for (Map.Entry<String, String> entry : entries.entrySet()) {
			String key = entry.getKey();
			String value = entry.getValue();
			// Null values become empty strings in both the map and the file. Replacing the value
			// of an existing key does not change the TreeMap's structure, so the iteration carries
			// on.
			if (value == null) {
				entries.put(key, "");
				value = "";
			}
			appPrefsEditor.putString(key, value);
		}

		appPrefsEditor.apply();
	}

	private void loadFromPrefs() {
		SharedPreferences appPrefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		entries = new TreeMap<>();
		// Each stored value is turned into a string with toString, and the TreeMap sorts the
		// entries by key.
		Map<String, ?> tmpEntries = appPrefs.getAll();
		for (Map.Entry<String, ?> entry : tmpEntries.entrySet()) {
			String key = entry.getKey();
			String value = entry.getValue().toString();
			entries.put(key, value);
		}
	}

	public boolean isInitialized() {
		return initialized;
	}

	public boolean hasKey(String key) {
		return entries.containsKey(key);
	}

	private void removeEntry(String key) {
		SharedPreferences appPrefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor appPrefsEditor = appPrefs.edit();

		entries.remove(key);

		appPrefsEditor.remove(key);

		appPrefsEditor.apply();
	}

	public void showSaveDialog() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.dialog_filename, null);
		final EditText editText = (EditText) layout.findViewById(R.id.et_filename);
		// Drop characters that are not allowed in file names
		editText.setFilters(new InputFilter[]{new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				// Editable input arrives as a SpannableStringBuilder and is edited in place.
				// Scanning from the end keeps the indices of characters not yet visited valid
				// after each delete; for example, typing "a/b" leaves "ab".
				if (source instanceof SpannableStringBuilder) {
					SpannableStringBuilder sourceSplit = (SpannableStringBuilder) source;
					for (int i = end - 1; i >= start; i--) {
						char currentChar = source.charAt(i);
						if (invalidChars.contains(String.valueOf(currentChar))) {
							sourceSplit.delete(i, i + 1);
						}
					}
					return source;
				} else {
					// Any other source gets a new string built from only the allowed characters.
					StringBuilder filteredStringBuffer = new StringBuilder();
					for (int i = start; i < end; i++) {
						char currentChar = source.charAt(i);
						if (!invalidChars.contains(String.valueOf(currentChar))) {
							filteredStringBuffer.append(currentChar);
						}
					}
					return filteredStringBuffer.toString();
				}
			}
		}});
		// Prefills a name such as "patterns.xml" and selects just "patterns", so typing replaces
		// the name but keeps the extension.
		editText.setText(configName + ".xml");
		editText.setSelection(0, configName.length());

		builder.setView(layout);
		builder.setTitle(context.getString(R.string.dlg_save_as));
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String newFilename = editText.getText().toString().trim();
				saveFile(newFilename);
			}
		});
		builder.setNegativeButton(android.R.string.cancel, null);
		builder.setCancelable(true);

		final AlertDialog alert = builder.create();
		// Clearing these flags and asking for visible soft input makes the keyboard open with the
		// dialog for the text field.
		alert.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		alert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

		alert.show();
	}

	private void showFilePicker(final String[] choices, final RefreshListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setTitle(context.getString(R.string.dlg_select_config));
		// choices is null when listing the folder failed; after a toast, the dialog then shows
		// only its title and Cancel.
		if (choices == null) {
			Log.e(logTag, "Showing file picker before loading the file list");
			Toast.makeText(context, context.getString(R.string.mt_show_file_picker_before_loading_file_list), Toast.LENGTH_SHORT).show();
		} else {
			builder.setItems(choices, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int selected) {
					String newFilename = choices[selected];
					loadFromFile(newFilename, listener);
				}
			});
		}
		builder.setNegativeButton(context.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// User cancelled the dialog
			}
		});

		builder.show();
	}

	public void showLoadDialog(final RefreshListener listener) {
		File configDir = getConfigDir();
		// A null folder means storage is unavailable or the folder could not be created;
		// getConfigDir has already shown a toast, so nothing opens.
		if (configDir != null) {
			// List all *.xml files and directories under the config folder and let the user select one.
			String[] files = configDir.list(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String name) {
					// The name test matches ".xml" anywhere in the name, so a file such as
					// "a.xml.bak" is listed too.
					File f = new File(dir, name);
					return name.contains(".xml") || f.isDirectory();
				}
			});
			showFilePicker(files, listener);
		}
	}

	private void loadFromFile(String filename, final RefreshListener listener) {
		Serializer serializer = new Persister();

		File xml = resolveFile(filename);
		// resolveFile returns null when storage is unavailable; the cause has already been shown.
		if (xml == null) {
			return;
		}
		if (!xml.exists()) {
			Log.e(logTag, "File does not exist.");
			Toast.makeText(context, context.getString(R.string.mt_file_not_exist), Toast.LENGTH_SHORT).show();
			return;
		}

		try {
			KeyValueWrapper patternWrapper = serializer.read(KeyValueWrapper.class, xml);
			if (patternWrapper != null && patternWrapper.KeyValueTreeMap != null) {
				// The loaded map replaces entries wholesale. saveToPrefs then rewrites the
				// preference file to match before the listener redraws.
				entries = patternWrapper.KeyValueTreeMap;
				saveToPrefs();
				listener.onRefresh();
				Toast.makeText(context, context.getString(R.string.mt_config_loaded), Toast.LENGTH_SHORT).show();
			} else {
				// A file that parses but holds no map leaves entries unchanged.
				Log.e(logTag, "Fail to load config from xml file.");
				Toast.makeText(context, context.getString(R.string.mt_fail_load_config, ""), Toast.LENGTH_LONG).show();
			}
		} catch (Exception ex) {
			// A failure while reading, such as malformed xml, is reported with the exception text
			// and leaves entries unchanged.
			Log.e(logTag, String.format("Fail to load config from xml file. ex: %s. stacktrace: %s", ex.toString(), ex.getStackTrace()));
			Toast.makeText(context, context.getString(R.string.mt_fail_load_config, ex.toString()), Toast.LENGTH_LONG).show();
		}
	}

	private void saveFile(String newFilename) {
		File checkFile = resolveFile(newFilename);
		if (checkFile == null) {
			return;
		}
		// An existing file is written only after the user confirms overwriting it.
		if (checkFile.exists()) {
			confirmOverwrite(checkFile);
		} else {
			saveToFile(checkFile);
		}
	}

	private File resolveFile(String newFilename) {
		File configDir = getConfigDir();
		if (configDir != null) {
			// The name is joined under the config folder as typed, after trimming and the input
			// filter.
			return new File(configDir, newFilename);
		}
		return null;
	}

	private void confirmOverwrite(final File file) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(R.string.dlg_overwrite_file)
			.setCancelable(false)
			.setPositiveButton(context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					saveToFile(file);
				}
			})
			.setNegativeButton(context.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// User cancelled the dialog
				}
			});

		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	private void saveToFile(File xml) {
		Serializer serializer = new Persister();

		try {
			KeyValueWrapper keyWrapper = new KeyValueWrapper();
			// The live map is serialized as it stands through the wrapper, and the toast shows the
			// full path written.
			keyWrapper.KeyValueTreeMap = entries;
			serializer.write(keyWrapper, xml);
			Toast.makeText(context, context.getString(R.string.mt_config_saved, xml), Toast.LENGTH_SHORT).show();
		} catch (Exception ex) {
			Log.v(logTag, String.format("Error saving pattern to XML file. ex: %s. stacktrace: %s", ex.toString(), ex.getStackTrace()));
			Toast.makeText(context, context.getString(R.string.mt_fail_save_config, ex.toString()), Toast.LENGTH_LONG).show();
		}
	}

	private File getConfigDir() {
		if (isStorageMounted()) {
			// The path is external storage, then configFolder, then configName, giving for example
			// .../MyApp/patterns.
			File configDir = new File(Environment.getExternalStorageDirectory().toString() + File.separator + this.configFolder + File.separator + this.configName);
			if (!configDir.exists()) {
				// mkdirs can return false when the folder appeared in the meantime, so this fails
				// only if the path is still not a directory.
				if (!configDir.mkdirs()) {
					if (!configDir.isDirectory()) {
						Log.e(logTag, "Failed to create directory for saving xml.");
						Toast.makeText(context, context.getString(R.string.mt_fail_create_directory), Toast.LENGTH_SHORT).show();
						return null;
					}
				}
			}
			return configDir;
		}
		return null;
	}

	private boolean isStorageMounted() {
		String status = Environment.getExternalStorageState();
		// Only fully writable storage counts; a read-only mount is reported as unavailable with a
		// toast.
		if (Environment.MEDIA_MOUNTED.equals(status)) {
			return true;
		}
		Log.e(logTag, "External storage is not currently mounted.");
		Toast.makeText(context, context.getString(R.string.mt_external_storage_not_mounted), Toast.LENGTH_SHORT).show();

		return false;
	}


}
