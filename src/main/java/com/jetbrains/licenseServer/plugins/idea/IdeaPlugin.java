package com.jetbrains.licenseServer.plugins.idea;

import app.license.validation.LicenseValidator;
import com.brabelio.crypto.LicenseData;
import com.brabelio.crypto.LicenseException;
import com.brabelio.crypto.LicenseVerifier;
import com.brabelio.crypto.core.MaintenanceCalculator;
import com.jetbrains.licenseServer.Products;
import com.jetbrains.licenseServer.openapi.plugin.KeyUser;
import com.jetbrains.licenseServer.openapi.plugin.Plugin;
import com.jetbrains.licenseServer.openapi.plugin.TicketDescriptor;
import com.jetbrains.licenseServer.openapi.plugin.TicketPlan;
import com.jetbrains.licenseServer.openapi.plugin.ValidationResult;
import com.jetbrains.licenseServer.openapi.plugin.VersionEdition;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class IdeaPlugin implements Plugin {

    @Override
    public String getProductFamilyName() {
        return "IntelliJ IDEA";
    }

    @Override
    public UUID getProductFamilyId() {
        return Products.IDEA;
    }

    @Override
    public void calculateTickets(TicketPlan callback, Set<KeyUser> licenseKeys) {
        Set<VersionEdition> tickets = new HashSet<VersionEdition>();

        for (KeyUser licenseKey : licenseKeys) {
            if (LicenseValidator.looksLikeKey(licenseKey)) {
                LicenseValidator.createTicket(callback, licenseKey, tickets);
            }
        }

        for(KeyUser licenseKey : licenseKeys) {
            String licName = licenseKey.licensee;
            String licKey = licenseKey.key;

            try {
                if(!LicenseValidator.looksLikeKey(licenseKey))
                    addLicenseTickets(callback, licKey, licName, tickets);
            } catch (LicenseException e) {
                throw new RuntimeException("License key, which doesn't pass validation passed to calc tickets", e);
            }
        }
    }

    private void addLicenseTickets(TicketPlan callback, String licKey, String licName, Set<VersionEdition> tickets) throws LicenseException {
        boolean add = true;
        LicenseData lic = LicenseVerifier.verifyLicense(licKey, licName);
        int version = lic.majorVersion * 1000 + lic.minorVersion * 100;

        VersionEdition current = new VersionEdition(version, null);

        for(VersionEdition t : tickets) {
            if (t.isCompatibleWith(current, this)) {
                add = false;
                callback.addEntry(licKey, "", "Superceeded by unlimited key");
            }

        }

        if(add && lic.expiration != null) {
            Date now = new Date();
            if(lic.expiration.before(now)) {
                add = false;
                callback.addEntry(licKey, "Expiration", "Expired (" + lic.expiration.toString() + ")");
            } else
                callback.addEntry(licKey, "Expiration", lic.expiration.toString());
        }

        if(add) {
            int ver = lic instanceof LicenseData ? MaintenanceCalculator.codeFor(((LicenseData)lic).maintenanceDue) : version;
            TicketDescriptor key = new TicketDescriptor(ver, licKey);
            key.put("licensee", lic.licensee);
            key.put("licenseType", String.valueOf(lic.licenseType));
            if(lic instanceof LicenseData)
                key.put("maintenanceDue", ((LicenseData) lic).maintenanceDue.toString());

            callback.addTicket(key);
        }

        callback.addEntry(licKey, "Version", lic.majorVersion + "." + lic.minorVersion);
        callback.addEntry(licKey, "Licensed To", lic.licensee);
        callback.addEntry(licKey, "Generated", lic.generated.toString());

        if(lic instanceof LicenseData)
            callback.addEntry(licKey, "Maintenance Due", ((LicenseData) lic).maintenanceDue.toString());
    }

    public String normalizeEdition(String edition) {
        return edition;
    }

    @Override
    public ValidationResult validateLicenseKey(KeyUser licenseKey) {
        try {
            String licName = licenseKey.licensee;
            String licKey = licenseKey.key;
            if (LicenseValidator.looksLikeKey(licenseKey))
                return LicenseValidator.checkLicense(licenseKey, getProductFamilyId(), null);
            else
                return checkPersonalLicense(licName, licKey);
        } catch (LicenseException e) {
            return new ValidationResult(false, "License key is invalid");
        }
    }

    private ValidationResult checkPersonalLicense(String name, String key) throws LicenseException {
        LicenseData license = LicenseVerifier.verifyLicense(key, name);

        // license type 4 is a personal license
        if(license.licenseType == 4)
            return new ValidationResult(false, "Personal license doesn't qualify to be used with License Server");
        else
            return new ValidationResult(true, null);
    }

    @Override
    public boolean impliesEdition(String userEdition, String customerEdition) {
        throw new UnsupportedOperationException("Product editions are not supported by IDEA Plugin");
    }
}
