/*
 * Builds and shows AlertDialogs for picking races or genders, starting from the caller's current
 * selection. Each dialog copies that selection into a fresh working list and updates it as the
 * user taps entries. On OK it hands the list to the callback only when it is non-empty; Cancel and
 * an empty result leave the caller's list unchanged. Race ids map to list indexes with an offset
 * of two, while gender ids map to them directly.
 */
package com.selnovia.colordatingnew;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;

public class Picker {
	public void showRacePicker(Context context, ArrayList<Race> selectedRaces, final RacePickerCallback callback) {
		final ArrayList<Race> selectedItems = new ArrayList<Race>();
		final CharSequence[] items = {"White", " Black ", "Asian", "Middle Eastern", "Hispanic / Latin",
				"Native American", "Pacific Islander", "Indian", "Other"};
		// One checked flag per item; an id at or beyond the item count is not marked checked but
		// still stays in selectedItems.
		final boolean[] selects = new boolean[9];
		for (Race race : selectedRaces) {
			selectedItems.add(race);

			// race ids start at 2, list indexes at 0
			int id = race.id - 2;
			if (selects.length > id) {
				selects[id] = true;
			}
		}
		AlertDialog dialog = new AlertDialog.Builder(context)
			.setTitle("Select Ethnicity")
			.setMultiChoiceItems(items, selects, new DialogInterface.OnMultiChoiceClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int indexSelected, boolean isChecked) {
					// Rebuilds the Race from the tapped index, e.g. index 2 gives Race(4).
					Race race = new Race(indexSelected + 2);
					if (isChecked) {
						selectedItems.add(race);
					} else if (selectedItems.contains(race)) {
						selectedItems.remove(race);
					}
				}
			})
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					// An empty selection is dropped, so the caller never receives an empty list.
					if (selectedItems.size() != 0) {
						callback.onSuccess(selectedItems);
					}
				}
			})
			.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
				}
			})
			.create();
		dialog.show();
	}

	/**
	 * Defaults to multi-choice mode.
	 */
	public void showGenderPicker(Context context, ArrayList<Gender> selectedGenders, GenderPickerCallback callback) {
		showGenderPicker(context, selectedGenders, false, callback);
	}

	public void showGenderPicker(Context context, ArrayList<Gender> selectedGenders,
	                             final Boolean singlePick, final GenderPickerCallback callback) {
		final ArrayList<Gender> selectedItems = new ArrayList<>();
		final CharSequence[] items = {"Male", " Female"};
		final boolean[] selects = new boolean[2];
		// Row checked at start in single mode: the last in-range id from the input, or 0 when
		// there is none, even though selectedItems then stays empty until a tap.
		int selectedItem = 0;
		for (Gender gender : selectedGenders) {
			selectedItems.add(gender);
			final int id = gender.id;
			if (selects.length > id) {
				selects[id] = true;
				selectedItem = id;
			}
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("Select Gender");
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				if (selectedItems.size() != 0) {
					callback.onSuccess(selectedItems);
				}
			}
		});

		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
			}
		});

		if (singlePick) {
			builder.setSingleChoiceItems(items, selectedItem, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Each tap replaces the list with the tapped gender, so after any tap it holds
					// exactly one.
					if (singlePick) {
						selectedItems.clear();
					}
					Gender gender = new Gender(which);
					selectedItems.add(gender);
				}
			});
		} else {
			builder.setMultiChoiceItems(items, selects, new DialogInterface.OnMultiChoiceClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int indexSelected, boolean isChecked) {
					Gender gender = new Gender(indexSelected);
					if (isChecked) {
						selectedItems.add(gender);
					} else if (selectedItems.contains(gender)) {
						selectedItems.remove(gender);
					}
				}
			});
		}

		AlertDialog dialog = builder.create();
		dialog.show();
	}

}
