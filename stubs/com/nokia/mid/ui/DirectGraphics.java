// Stand-in for Nokia's UI API interface of the same name, which no registry serves. The game
// calls none of its members.
package com.nokia.mid.ui;

/**
 * Declares no members, unlike Nokia's, which has drawing methods.
 */
public interface DirectGraphics
{
}
