/*
 * A subclass of LabelsPresenter that passes the AccountManager to its parent and adds no behaviour
 * of its own.
 */
package app.britetor;

import app.account.AccountManager;

import presenter.LabelsPresenter;

public class BritetorRequestHandler extends LabelsPresenter{

	public BritetorRequestHandler(AccountManager account) {
		super(account);
	}
	
}
