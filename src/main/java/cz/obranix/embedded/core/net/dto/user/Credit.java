package cz.obranix.embedded.core.net.dto.user;

/**
 * Credit part of the user info; nothing of it is read.
 */
public class Credit {
}
