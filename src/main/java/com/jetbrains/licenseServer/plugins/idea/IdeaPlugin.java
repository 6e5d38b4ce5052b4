package com.jetbrains.licenseServer.plugins.idea;

import app.license.validation.LicenseValidator;
import com.brabelio.crypto.IdeaKeyDecoder;
import com.brabelio.crypto.LicenseData;
import com.brabelio.crypto.LicenseException;
import com.brabelio.crypto.LicenseInfo;
import com.brabelio.crypto.MaintenanceVersions;
import com.jetbrains.licenseServer.Products;
import com.jetbrains.licenseServer.openapi.license.LicenseKey;
import com.jetbrains.licenseServer.openapi.license.Plugin;
import com.jetbrains.licenseServer.openapi.license.Ticket;
import com.jetbrains.licenseServer.openapi.license.TicketCallback;
import com.jetbrains.licenseServer.openapi.license.ValidationResult;
import com.jetbrains.licenseServer.openapi.license.VersionTicket;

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
    public void calculateTickets(TicketCallback callback, Set<LicenseKey> licenseKeys) {
        Set<VersionTicket> tickets = new HashSet<VersionTicket>();

        for (LicenseKey licenseKey : licenseKeys) {
            if (LicenseValidator.looksLikeKey(licenseKey)) {
                LicenseValidator.createTicket(callback, licenseKey, tickets);
            }
        }

        for(LicenseKey licenseKey : licenseKeys) {
            String licName = licenseKey.name;
            String licKey = licenseKey.key;

            try {
                if(!LicenseValidator.looksLikeKey(licenseKey))
                    addLicenseTickets(callback, licKey, licName, tickets);
            } catch (LicenseException e) {
                throw new RuntimeException("License key, which doesn't pass validation passed to calc tickets", e);
            }
        }
    }

    private void addLicenseTickets(TicketCallback callback, String licKey, String licName, Set<VersionTicket> tickets) throws LicenseException {
        boolean add = true;
        LicenseInfo lic = IdeaKeyDecoder.decode(licKey, licName);
        int version = lic.majorVersion * 1000 + lic.minorVersion * 100;

        VersionTicket current = new VersionTicket(version, null);

        for(VersionTicket t : tickets) {
            if (t.supersedes(current, this)) {
                add = false;
                callback.addProperty(licName, "", "Superceeded by unlimited key");
            }

        }

        if(add && lic.expirationDate != null) {
            Date now = new Date();
            if(lic.expirationDate.before(now)) {
                add = false;
                callback.addProperty(licName, "Expiration", "Expired (" + lic.expirationDate.toString() + ")");
            } else
                callback.addProperty(licName, "Expiration", lic.expirationDate.toString());
        }

        if(add) {
            int ver = lic instanceof LicenseData ? MaintenanceVersions.versionForDate(((LicenseData)lic).maintenanceDue) : version;
            Ticket key = new Ticket(ver, licName);
            key.addAttribute("licensee", lic.licensee);
            key.addAttribute("licenseType", String.valueOf(lic.licenseType));
            if(lic instanceof LicenseData)
                key.addAttribute("maintenanceDue", ((LicenseData) lic).maintenanceDue.toString());

            callback.addTicket(key);
        }

        callback.addProperty(licName, "Version", lic.majorVersion + "." + lic.minorVersion);
        callback.addProperty(licName, "Licensed To", lic.licensee);
        callback.addProperty(licName, "Generated", lic.generationDate.toString());

        if(lic instanceof LicenseData)
            callback.addProperty(licName, "Maintenance Due", ((LicenseData) lic).maintenanceDue.toString());
    }

    @Override
    public String normalizeEdition(String edition) {
        return edition;
    }

    @Override
    public ValidationResult validateLicenseKey(LicenseKey licenseKey) {
        try {
            String licName = licenseKey.name;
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
        LicenseInfo license = IdeaKeyDecoder.decode(key, name);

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
