/*
 * Holds the document-management permission name as a string constant.
 */
package hu.talsano.instafullsize;

public final class Manifest {
	public static final class permission {
		public static final String MANAGE_DOCUMENTS="android.permission.MANAGE_DOCUMENTS";
	}
}
