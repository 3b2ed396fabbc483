/*
 * Supplies SMTP credentials to the mail session by reading the owning service's mailUser and
 * mailPassword fields each time they are requested, so reloaded settings take effect.
 */
package com.zenvolio.service.email;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

/**
 * Authenticator wrapper for Java Mailing
 */
class SmtpAuthenticator extends Authenticator {

    final EMailSender owner;

    SmtpAuthenticator(EMailSender mailHandler) {
        this.owner = mailHandler;
    }

    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
        return new PasswordAuthentication(owner.mailUser, owner.mailPassword);
    }
}
