// Stand-in for Parse's ParseException: the error a failed Parse call reports.
package com.parse;

public class ParseException extends Exception {
}
