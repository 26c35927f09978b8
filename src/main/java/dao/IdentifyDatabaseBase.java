package dao;

/**
 * The data access object of IdentifyDatabase; IdentifyDatabaseImpl holds its statements.
 */
public abstract class IdentifyDatabaseBase {
}
