package at.tuwien.hoppla.client.acquisition;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

/**
 * Answers the mail server's password request with the source's user and password.
 */
public class MailAuthenticator extends Authenticator {

    private final String user;
    private final String password;

    public MailAuthenticator(final String user, final String password) {
        this.user = user;
        this.password = password;
    }

    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
        return new PasswordAuthentication(user, password);
    }
}
