/*
 * Describes a scanner option for display, using the name, title, size, type, unit, cap and
 * constraint fields inherited from MorenaOptionsDescriptor. toString appends, in a fixed order,
 * the type, a unit suffix, one word per set capability bit and then the constraint. Codes that
 * match no case add nothing, so the result stays a single line.
 */
package SK.almevik.sane;

import SK.almevik.morena.MorenaOptionsDescriptor;

public class SaneOptionDescriptor extends MorenaOptionsDescriptor
		implements SaneConstants {

	/**
	 * Package-private, so only classes in this package can create descriptors.
	 */
	SaneOptionDescriptor() {
	}

	public String toString() {
		StringBuffer result = new StringBuffer(
			"SaneOptionDescriptor[\"" + name + "\", \"" + title + "\", " + size + "B");
		switch (type) {
		case SANE_TYPE_BOOL:
			result.append(", BOOL");
			break;

		case SANE_TYPE_INT:
			result.append(", INT");
			break;

		case SANE_TYPE_FIXED:
			result.append(", FIXED");
			break;

		case SANE_TYPE_STRING:
			result.append(", STRING");
			break;

		case SANE_TYPE_BUTTON:
			result.append(", BUTTON");
			break;

		case SANE_TYPE_GROUP:
			result.append(", GROUP");
			break;
		}

		// The unit is joined to the type with a slash, giving e.g. ", FIXED/MM"; SANE_UNIT_NONE
		// adds nothing.
		switch (unit) {
		case SANE_UNIT_NONE:
			break;

		case SANE_UNIT_PIXEL:
			result.append("/PIXEL");
			break;

		case SANE_UNIT_BIT:
			result.append("/BIT");
			break;

		case SANE_UNIT_MM:
			result.append("/MM");
			break;

		case SANE_UNIT_DPI:
			result.append("/DPI");
			break;

		case SANE_UNIT_PERCENT:
			result.append("/PERCENT");
			break;

		case SANE_UNIT_MICROSECOND:
			result.append("/MICROSECOND");
			break;
		}

		// Flags are listed alphabetically rather than in bit order, and each set bit adds one
		// word.
		if ((cap & SANE_CAP_ADVANCED) != 0) {
			result.append(", ADVANCED");
		}
		if ((cap & SANE_CAP_AUTOMATIC) != 0) {
			result.append(", AUTOMATIC");
		}
		if ((cap & SANE_CAP_EMULATED) != 0) {
			result.append(", EMULATED");
		}
		if ((cap & SANE_CAP_HARD_SELECT) != 0) {
			result.append(", HARD_SELECT");
		}
		if ((cap & SANE_CAP_INACTIVE) != 0) {
			result.append(", INACTIVE");
		}
		if ((cap & SANE_CAP_SOFT_DETECT) != 0) {
			result.append(", SOFT_DETECT");
		}
		if ((cap & SANE_CAP_SOFT_SELECT) != 0) {
			result.append(", SOFT_SELECT");
		}

		if (constraint != null) {
			// Range objects print through their own toString; a constraint of any type not tested
			// here is left out.
			if (constraint instanceof MorenaOptionsDescriptor.IntRange ||
				constraint instanceof MorenaOptionsDescriptor.DoubleRange) {
				result.append(", " + constraint);

			} else if (constraint instanceof int[]) {
				int[] v = (int[]) constraint;
				result.append(", { ");
				if (v.length > 0) {
					// FIXED list entries are scaled words, so 196608 prints as 3.0; other integer
					// lists print unchanged.
					if (type == SANE_TYPE_FIXED) {
						result.append((double) v[0] / UNFIX_CONST);
						for (int i = 1; i < v.length; i++) {
							result.append(", " + (double) v[i] / UNFIX_CONST);
						}
					} else {
						result.append(v[0]);
						for (int i = 1; i < v.length; i++) {
							result.append(", " + v[i]);
						}
					}
				}
				// The opening brace carries a trailing space, so an empty list prints as "{ }" and
				// a two-item list as "{ 1, 2}".
				result.append("}");

			} else if (constraint instanceof String[]) {
				String[] v = (String[]) constraint;
				result.append(", { ");
				if (v.length > 0) {
					result.append("\"" + v[0] + "\"");
					for (int i = 1; i < v.length; i++) {
						result.append(", \"" + v[i] + "\"");
					}
				}
				result.append("}");
			}
		}

		result.append("]");
		return result.toString();
	}
}
