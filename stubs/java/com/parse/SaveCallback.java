// Stand-in for Parse's SaveCallback: told on the main thread when a save has ended.
package com.parse;

public interface SaveCallback {

	void done(ParseException e);
}
