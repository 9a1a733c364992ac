/* Stand-in for the LINE SDK's Scope (stubs/): the permission asked for at login. Its name is put in
   the login Intent's "scopes" extra. */
package com.linecorp.linesdk;

public enum Scope {
	PROFILE
}
