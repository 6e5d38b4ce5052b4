/*
 * Keeps named string options as Option entities keyed by the option name. Reads fall back to a
 * default, and writes insert a new option or update an existing one, each inside a transaction.
 */
package com.jetbrains.licenseServer.model.services.impl.jpa;

import com.jetbrains.licenseServer.model.entities.Option;
import com.jetbrains.licenseServer.model.services.OptionsDao;

import org.springframework.orm.jpa.JpaTemplate;
import org.springframework.orm.jpa.support.JpaDaoSupport;
import org.springframework.transaction.annotation.Transactional;

@Transactional
public class OptionsJpaDaoImpl extends JpaDaoSupport implements OptionsDao {

    public String getOption(String optionName, String defaultValue) {
        Option option = getJpaTemplate().find(Option.class, optionName);
        // Only a missing row yields defaultValue; an existing row whose value is null returns
        // null.
        if (option == null) {
            return defaultValue;
        }
        return option.getValue();
    }

    public void setOption(String optionName, String optionValue) {
        final JpaTemplate template = getJpaTemplate();
        // Looks up by key first: an unknown key is persisted as a new entity, and a known one has
        // its value replaced and merged.
        Option option = template.find(Option.class, optionName);
        if (option == null) {
            option = new Option();
            option.setKey(optionName);
            option.setValue(optionValue);
            template.persist(option);
        } else {
            option.setValue(optionValue);
            template.merge(option);
        }
    }
}
