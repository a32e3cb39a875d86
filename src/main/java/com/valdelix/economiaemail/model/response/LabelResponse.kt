package com.valdelix.economiaemail.model.response
