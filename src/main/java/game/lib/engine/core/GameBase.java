package game.lib.engine.core;

/**
 * The base of the game's static state (GameMenu); it holds nothing of its own.
 */
public abstract class GameBase
{
}
