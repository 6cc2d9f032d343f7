/*
 * Declares the package's C2D_MESSAGE permission name as a constant.
 */
package dk.tallazo.android.soccer.tipsbladet;

public final class Manifest {
	public static final class permission {
		public static final java.lang.String C2D_MESSAGE = "dk.tallazo.android.soccer.tipsbladet.permission.C2D_MESSAGE";
	}

}
