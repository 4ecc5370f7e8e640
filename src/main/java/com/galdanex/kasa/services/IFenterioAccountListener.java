package com.galdanex.kasa.services;

import com.fenterio.commerce.ECLAccountInformationRetrievalListener;
import com.fenterio.commerce.ECLConvergeAccountListener;

/**
 * Defines an "Account" listener for Fenterio
 * This combines the Converge account and account information retrieval listeners
 */
interface IFenterioAccountListener extends ECLConvergeAccountListener, ECLAccountInformationRetrievalListener { }
