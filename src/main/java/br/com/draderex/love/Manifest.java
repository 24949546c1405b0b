package br.com.draderex.love;

// AndroidManifest.xml frequently used custom permissions

public final class Manifest {
	
	////////////////////////////////////
	// Permissions
	public static final class permission {
	/**
	 * Matched as an exact string against the permission name declared in the manifest.
	 */
	public static final String C2D_MESSAGE = "br.com.draderex.dinoquest.permission.C2D_MESSAGE";
	}
}
