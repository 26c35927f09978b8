package framework;

/**
 * Names the open helper kind in a DatabaseConfiguration; the database builds its FrameworkOpenHelper
 * itself.
 */
public final class FrameworkOpenHelperFactory {
}
