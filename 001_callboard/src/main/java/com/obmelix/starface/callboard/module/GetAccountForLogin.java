/*
 * Resolves a numeric login identifier to an account id and reports the outcome through three
 * outputs. Only identifiers made entirely of digits are looked up: for example "1234" goes to the
 * account handler, while "abc", "-5", an empty string or null skip the lookup and produce
 * UNKNOWN_ACCOUNT with accountId still -1. exists becomes true, and errorMsg becomes "OK", only
 * when the handler returns a positive id.
 */
package com.obmelix.starface.callboard.module;

import de.vertico.starface.module.core.model.VariableType;
import de.vertico.starface.module.core.model.Visibility;
import de.vertico.starface.module.core.runtime.IBaseExecutable;
import de.vertico.starface.module.core.runtime.IRuntimeEnvironment;
import de.vertico.starface.module.core.runtime.annotations.Function;
import de.vertico.starface.module.core.runtime.annotations.InputVar;
import de.vertico.starface.module.core.runtime.annotations.OutputVar;
import de.vertico.starface.persistence.connector.PersonAndAccountHandler;

import org.apache.commons.lang3.StringUtils;

@Function(name = "GetAccountForLogin", visibility = Visibility.Private)
public class GetAccountForLogin implements IBaseExecutable {

    @InputVar(label = "Login-ID", type = VariableType.STRING)
    public String accountIdentifier;

    @OutputVar(label = "exists", type = VariableType.BOOLEAN)
    public boolean exists = false;

    @OutputVar(label = "accountId", type = VariableType.STARFACE_ACCOUNT)
    public int accountId = -1;

    /**
     * Keeps its initial value only if execute exits through an exception before setting a status.
     */
    @OutputVar
    public String errorMsg = "INTERNAL_EXCEPTION";


    @Override
    public void execute(IRuntimeEnvironment context) {

        PersonAndAccountHandler personAndAccountHandler = context.provider().fetch(PersonAndAccountHandler.class);

        if (StringUtils.isNumeric(accountIdentifier)) {
            // A result of 0 or less is still stored in accountId, and execution falls through to
            // UNKNOWN_ACCOUNT.
            accountId = personAndAccountHandler.getAccountId4Login(this.accountIdentifier);
            if (accountId > 0) {
                errorMsg = "OK";
                exists = true;
                return;
            }
        }
        errorMsg = "UNKNOWN_ACCOUNT";
    }
}
