/*
 * Stores settings as strings through an options DAO. A setting is kept either under a plain global
 * name or under a per-family key made of the family id, '#' and the name. The long and boolean
 * overloads convert to and from text. Their default is passed to the DAO as text so the DAO can
 * return it when the option is absent. The class also keeps each family's email whitelist, reading
 * it back as plain addresses and replacing it as a whole on write. Every public method runs in a
 * transaction.
 */
package com.jetbrains.licenseServer.model.services.impl;

import com.jetbrains.licenseServer.model.entities.EmailListEntry;
import com.jetbrains.licenseServer.model.entities.ProductFamily;
import com.jetbrains.licenseServer.model.services.EmailWhiteListDao;
import com.jetbrains.licenseServer.model.services.OptionsDao;
import com.jetbrains.licenseServer.model.services.OptionsService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.springframework.transaction.annotation.Transactional;

@Transactional
public class OptionsServiceImpl implements OptionsService {
    private OptionsDao optionsDao;
    private EmailWhiteListDao emailWhiteListDao;

    public void setOptionsDao(OptionsDao optionsDao) {
        this.optionsDao = optionsDao;
    }

    public void setEmailWhiteListDao(EmailWhiteListDao emailWhiteListDao) {
        this.emailWhiteListDao = emailWhiteListDao;
    }

    @Override
    public long getOption(@NotNull final ProductFamily family, final @NotNull String name, final long def) {
        // The default travels as text, so def 30 is passed as "30". A stored value that is not a
        // whole number makes Long.parseLong throw NumberFormatException.
        return Long.parseLong(optionsDao.getOption(optionKey(family, name), String.valueOf(def)));
    }

    @Override
    public void setOption(final @NotNull ProductFamily family, final @NotNull String name, final long value) {
        optionsDao.setOption(optionKey(family, name), String.valueOf(value));
    }

    @Override
    public String getOption(@NotNull final String name, final String def) {
        return optionsDao.getOption(name, def);
    }

    @Override
    public void setOption(@NotNull final String name, final String value) {
        optionsDao.setOption(name, value);
    }

    @Override
    public boolean getOption(@NotNull final ProductFamily family, final @NotNull String name, final boolean def) {
        // Boolean.parseBoolean never throws. Any stored text other than "true", in any letter
        // case, reads as false.
        return Boolean.parseBoolean(optionsDao.getOption(optionKey(family, name), String.valueOf(def)));
    }

    @Override
    public void setOption(final @NotNull ProductFamily family, final @NotNull String name, final boolean value) {
        optionsDao.setOption(optionKey(family, name), String.valueOf(value));
    }

    @Override
    public String getOption(final @NotNull ProductFamily family, @NotNull final String name, final String def) {
        return optionsDao.getOption(optionKey(family, name), def);
    }

    @Override
    public void setOption(@NotNull final ProductFamily family, @NotNull final String name, final String value) {
        optionsDao.setOption(optionKey(family, name), value);
    }

    @Override
    public @NotNull
    List<String> getEmailsWhiteList(@NotNull ProductFamily family) {
        final List<EmailListEntry> emailEntries = emailWhiteListDao.findByProductFamily(family);
        // No entries gives the shared immutable empty list, so callers must not add to the result.
        if (emailEntries.isEmpty()) {
            return Collections.emptyList();
        }
        // One address per entry, kept in the order the DAO returned them.
        final List<String> emails = new ArrayList<String>(emailEntries.size());
        for (EmailListEntry emailEntry : emailEntries) {
            emails.add(emailEntry.getEmail());
        }
        return emails;
    }

    @Override
    public void setEmailsWhiteList(final ProductFamily family, final List<String> emails) {
        // All current entries are deleted before the new ones are saved, within one transaction,
        // so the given list becomes the whole whitelist.
        final List<EmailListEntry> emailEntries = emailWhiteListDao.findByProductFamily(family);
        if (!emailEntries.isEmpty()) {
            emailWhiteListDao.delete(emailEntries);
        }
        // An empty list only clears the whitelist. Repeated addresses in emails are saved as
        // separate entries.
        if (!emails.isEmpty()) {
            List<EmailListEntry> newEmailEntries = new ArrayList<EmailListEntry>(emails.size());
            for (String email : emails) {
                newEmailEntries.add(EmailListEntry.create(family, email));
            }
            emailWhiteListDao.save(newEmailEntries);
        }
    }

    private String optionKey(final ProductFamily family, final String name) {
        // For a family whose id prints as <id> and the name "timeout", the key is "<id>#timeout".
        return family.getId().toString() + '#' + name;
    }
}
