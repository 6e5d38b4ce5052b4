/*
 * Adds and deletes license keys for a product family, and after each change asks the ticket
 * service to recompute that family's tickets. Adding checks every key with the family's plugin and
 * saves only the valid ones. It collects one message per invalid key or failed save instead of
 * stopping the batch, and returns the number added with those messages. Deletion works either by
 * key id or for a whole family. The four collaborators are set through setters and must be present
 * before the methods that use them run.
 */
package com.jetbrains.licenseServer.model.services.impl;

import com.jetbrains.licenseServer.model.entities.LicenseKey;
import com.jetbrains.licenseServer.model.entities.ProductFamily;
import com.jetbrains.licenseServer.model.services.LicenseKeyDao;
import com.jetbrains.licenseServer.model.services.LicenseKeyService;
import com.jetbrains.licenseServer.model.services.PluginManager;
import com.jetbrains.licenseServer.model.services.ProductFamilyDao;
import com.jetbrains.licenseServer.model.services.TicketService;
import com.jetbrains.licenseServer.openapi.plugin.KeyUser;
import com.jetbrains.licenseServer.openapi.plugin.Plugin;
import com.jetbrains.licenseServer.openapi.plugin.ValidationResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.persistence.EntityExistsException;

import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.transaction.UnexpectedRollbackException;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Transactional
public class LicenseKeyServiceImpl implements LicenseKeyService {
    private LicenseKeyDao licenseKeyDao;
    private TicketService ticketService;
    private PluginManager pluginManager;
    private ProductFamilyDao productFamilyDao;


    public void setTicketService(TicketService ticketService) {
        this.ticketService = ticketService;
    }

    public void setLicenseKeyDao(LicenseKeyDao licenseKeyDao) {
        this.licenseKeyDao = licenseKeyDao;
    }

    public void setPluginManager(PluginManager pluginManager) {
        this.pluginManager = pluginManager;
    }

    public void setProductFamilyDao(ProductFamilyDao productFamilyDao) {
        this.productFamilyDao = productFamilyDao;
    }

    /**
     * @param licenseKeys keys to add
     * @param family      license keys family
     * @return AddResult
     */
    @Override
    @Transactional(propagation = Propagation.NEVER)
    public AddResult addLicenseKeys(Collection<LicenseKey> licenseKeys, ProductFamily family) {
        // Propagation.NEVER makes this method fail if it is called inside an existing transaction.
        // For example, three keys where the second fails validation give added = 2 and one error
        // message.
        int added = 0;
        ArrayList<String> errors = new ArrayList<String>();

        final Plugin plugin = pluginManager.getPlugin(family);
        // getPlugin throws IllegalArgumentException when no plugin matches, so this assert only
        // restates that the plugin is expected to be found.
        assert (plugin != null);
        for (LicenseKey key : licenseKeys) {
            try {
                // The plugin sees only the key text and the user name, wrapped in a KeyUser.
                final ValidationResult validationResult = plugin.validateLicenseKey(new KeyUser(key.getKey(), key.getUserName()));

                if (validationResult.isValid()) {
                    saveLicenseKey(key);
                    added++;
                } else {
                    // Invalid keys are reported as "key text: message". The catch blocks below
                    // format the LicenseKey object itself through its toString.
                    errors.add(key.getKey() + ": " + validationResult.getMessage());
                }
            } catch (UnexpectedRollbackException ex) {
                // A rollback whose cause message contains "duplicate key" is reported as an
                // already-entered key. Any other rollback reports the exception's own message.
                if (ex.getCause().getMessage().contains("duplicate key")) {
                    errors.add(key + ": License key already entered");
                } else {
                    errors.add(key + ": " + ex.getMessage());
                }
            } catch (DataIntegrityViolationException ex) {
                // An EntityExistsException cause is also treated as a duplicate key.
                if (ex.getCause() instanceof EntityExistsException) {
                    errors.add(key + ": License key already entered");
                } else {
                    errors.add(key + ": " + ex.getMessage());
                }
            } catch (Exception ex) {
                // Any other failure is recorded against this key, and the loop goes on to the next
                // key.
                errors.add(key + ": " + ex.getMessage());
            }
        }
        // Tickets are refreshed once after the whole batch, even when no key was added.
        ticketService.updateTickets(family);
        return new AddResult(added, errors.toArray(new String[errors.size()]));
    }

    @Transactional
    public void deleteById(int id) {
        // An unknown id throws before anything is deleted.
        final LicenseKey key = licenseKeyDao.findById(id);
        if (key == null) {
            throw new IllegalArgumentException("License not found");
        }
        // The family id is read before deletion because it is only reachable through the key.
        final String productFamilyId = key.getProductFamilyId();

        licenseKeyDao.delete(key);

        ProductFamily productFamily = productFamilyDao.findProductFamilyById(productFamilyId);
        // This throws after the delete. As an unchecked exception inside the transaction, it rolls
        // the delete back under Spring's default rule.
        if (productFamily == null) {
            throw new IllegalArgumentException("Wrong product family");
        }
        ticketService.updateTickets(productFamily);
    }

    @Override
    @Transactional
    public void deleteByProductFamily(ProductFamily productFamily) {
        List<LicenseKey> licenseKeyList = licenseKeyDao.findByProductFamily(productFamily);
        // A null or empty list returns early, so tickets are not recomputed when the family had no
        // keys.
        if (licenseKeyList == null || licenseKeyList.isEmpty()) {
            return;
        }
        for (LicenseKey licenseKey : licenseKeyList) {
            licenseKeyDao.delete(licenseKey);
        }
        ticketService.updateTickets(productFamily);
    }

    private @Transactional(propagation = Propagation.REQUIRES_NEW)
    void saveLicenseKey(LicenseKey licenseKey) {
        licenseKeyDao.save(licenseKey);
    }
}
