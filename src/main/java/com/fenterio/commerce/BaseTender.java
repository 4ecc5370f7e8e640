package com.fenterio.commerce;

/**
 * Base of the card and cash tenders
 */
abstract class BaseTender extends AbstractTender {
}
