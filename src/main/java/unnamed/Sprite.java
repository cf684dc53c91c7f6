package unnamed;

/**
 * Base class of the game's sprites (AnimatedSprite); it adds no members of its own.
 */
public abstract class Sprite {
}
