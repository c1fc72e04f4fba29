/*
 * Holds the settings as static fields. The menu reads them to set its initial selections and the
 * menu handlers change them; the starting values are the defaults.
 */
package main;

//------------------------------------------------------------------------------

public class Global
{
	public static int playerColour = 1;
	public static int size = 0;
	public static double searchTime = 2;
	public static boolean showLegalMoves = false;
	public static boolean showLastMove = true;
	public static boolean showMoveOrder = false;
	public static boolean showWorking = true;
	public static boolean showCellIndices = false;
}

//------------------------------------------------------------------------------
