/* Stand-in of the PBX host (stubs/): the host's mail function, sending over SMTP with JavaMail. */
package de.vertico.starface.module.core.runtime.functions.net;

import de.vertico.starface.HostSettings;
import de.vertico.starface.module.core.runtime.IBaseExecutable;
import de.vertico.starface.module.core.runtime.IRuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

public class Email implements IBaseExecutable {

    public String to;
    public String fromName;
    public String subject;
    public String text;
    /** Paths of the files to attach. */
    public List<String> attachments = new ArrayList<>();
    /** The host's branding of the mail; the stand-in sends no branding. */
    public boolean mailBrandingFlag;

    @Override
    public void execute(IRuntimeEnvironment context) throws Exception {
        Properties properties = new Properties();
        properties.put("mail.smtp.host", HostSettings.get("host.smtp.host"));
        properties.put("mail.smtp.port", HostSettings.get("host.smtp.port"));
        MimeMessage message = new MimeMessage(Session.getInstance(properties));
        message.setFrom(new InternetAddress(fromName));
        message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to));
        message.setSubject(subject, "UTF-8");
        MimeMultipart content = new MimeMultipart();
        MimeBodyPart body = new MimeBodyPart();
        body.setText(text, "UTF-8");
        content.addBodyPart(body);
        for (String attachment : attachments) {
            MimeBodyPart part = new MimeBodyPart();
            part.attachFile(new File(attachment));
            content.addBodyPart(part);
        }
        message.setContent(content);
        Transport.send(message);
    }
}
